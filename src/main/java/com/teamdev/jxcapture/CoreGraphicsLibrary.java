package com.teamdev.jxcapture;

import com.jniwrapper.Library;

/**
 * Lazily created handle to the CoreGraphics library.
 */
public final class CoreGraphicsLibrary {
    private static Library instance;

    private CoreGraphicsLibrary() {
    }

    public static synchronized Library getInstance() {
        if (instance == null) {
            instance = new Library("CoreGraphics");
        }
        return instance;
    }
}
