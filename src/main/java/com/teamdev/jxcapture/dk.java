package com.teamdev.jxcapture;

import com.jniwrapper.Library;

/**
 * Lazily created handle to ApplicationServices (the accessibility API).
 */
public final class dk {
    private static Library library;

    private dk() {
    }

    public static synchronized Library c() {
        if (library == null) {
            library = new Library("ApplicationServices");
        }
        return library;
    }
}
