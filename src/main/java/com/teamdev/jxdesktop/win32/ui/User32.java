/*
 * Holds one shared binding to the user32 library; every user32 call here looks its function up by
 * name through getInstance.
 */
package com.teamdev.jxdesktop.win32.ui;

import com.jniwrapper.Library;

/**
 * The user32 library.
 */
public final class User32 extends Library {

    private static final User32 instance = new User32();

    private User32() {
        super("user32");
    }

    public static User32 getInstance() {
        return instance;
    }
}
