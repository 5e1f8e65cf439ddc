/*
 * Holds a single gdi32 binding, created when the class loads and shared by every GDI call here.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.Library;

/**
 * The gdi32 library.
 */
public final class Gdi32Library extends Library {

    private static final Gdi32Library instance = new Gdi32Library();

    private Gdi32Library() {
        super("gdi32");
    }

    public static Gdi32Library getInstance() {
        return instance;
    }
}
