package com.teamdev.jxcapture;

import com.jniwrapper.Library;

/**
 * Lazily created handle to the CoreFoundation library.
 */
public final class CoreFoundationLibrary {
    private static Library instance;

    private CoreFoundationLibrary() {
    }

    public static synchronized Library getInstance() {
        if (instance == null) {
            instance = new Library("CoreFoundation");
        }
        return instance;
    }
}
