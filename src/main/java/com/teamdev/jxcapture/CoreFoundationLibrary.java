/*
 * Keeps one CoreFoundation Library, made when the class loads; the CFString, CFArray and
 * CFDataAccess calls look their functions up through it.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.Library;

/**
 * Handle to the CoreFoundation library.
 */
public final class CoreFoundationLibrary {
    private static final Library instance = new Library("CoreFoundation");

    private CoreFoundationLibrary() {
    }

    public static Library getInstance() {
        return instance;
    }
}
