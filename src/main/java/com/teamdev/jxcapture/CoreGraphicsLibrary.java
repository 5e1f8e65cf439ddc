/*
 * Keeps one CoreGraphics Library, made when the class loads, for the display and data-provider
 * calls.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.Library;

/**
 * Handle to the CoreGraphics library.
 */
public final class CoreGraphicsLibrary {
    private static final Library instance = new Library("CoreGraphics");

    private CoreGraphicsLibrary() {
    }

    public static Library getInstance() {
        return instance;
    }
}
