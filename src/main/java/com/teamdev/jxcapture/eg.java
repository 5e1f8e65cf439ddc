package com.teamdev.jxcapture;

import com.jniwrapper.Library;

/**
 * The gdi32 library.
 */
public final class eg extends Library {

    private static final eg instance = new eg();

    private eg() {
        super("gdi32");
    }

    public static eg a() {
        return instance;
    }
}
