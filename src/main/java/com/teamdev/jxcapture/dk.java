package com.teamdev.jxcapture;

import com.jniwrapper.Library;

/**
 * Handle to ApplicationServices (the accessibility API).
 */
public final class dk {
    private static final Library library = new Library("ApplicationServices");

    private dk() {
    }

    public static Library c() {
        return library;
    }
}
