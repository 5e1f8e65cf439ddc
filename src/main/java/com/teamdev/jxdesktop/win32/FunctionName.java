package com.teamdev.jxdesktop.win32;

/**
 * The name of a Win32 function that has ANSI and Unicode entry points.
 */
public final class FunctionName {

    public FunctionName(String name) {
    }
}
