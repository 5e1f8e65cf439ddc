package com.teamdev.jxdesktop.win32;

/**
 * The name of a Win32 function that has ANSI and Unicode entry points; toString gives the Unicode one.
 */
public final class FunctionName {

    private final String name;

    public FunctionName(String name) {
        this.name = name;
    }

    public String toString() {
        return name + "W";
    }
}
