/*
 * Keeps one ApplicationServices Library, loaded with the class, and returns that same object from
 * every getInstance call.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.Library;

/**
 * Handle to ApplicationServices (the accessibility API).
 */
public final class ApplicationServicesLibrary {
    private static final Library library = new Library("ApplicationServices");

    private ApplicationServicesLibrary() {
    }

    public static Library getInstance() {
        return library;
    }
}
