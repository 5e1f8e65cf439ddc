package com.teamdev.jxdesktop.win32;

/**
 * A failed Win32 call with the last-error code it left.
 */
public class Win32Exception extends RuntimeException {

    public Win32Exception(long errorCode) {
        this(errorCode, "Win32 call failed");
    }

    public Win32Exception(long errorCode, String message) {
        super(message + " (error " + errorCode + ")");
    }
}
