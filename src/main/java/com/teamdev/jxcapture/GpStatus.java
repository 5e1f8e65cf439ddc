/*
 * Named constants for the numeric status codes that GDI+ functions return, from 0 for success up
 * to 21, built on EnumItem so a returned code can be matched against a constant by its value. Each
 * constant is created once when the class loads, and the private constructor keeps the set fixed,
 * so a code outside 0 to 21 matches none of them.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.util.EnumItem;

/**
 * GDI+ status codes, named as in GDI+.
 */
public final class GpStatus extends EnumItem {

    /**
     * The only success value; every other constant reports a failure.
     */
    public static final GpStatus Ok = new GpStatus(0);
    public static final GpStatus GenericError = new GpStatus(1);
    public static final GpStatus InvalidParameter = new GpStatus(2);
    public static final GpStatus OutOfMemory = new GpStatus(3);
    public static final GpStatus ObjectBusy = new GpStatus(4);
    public static final GpStatus InsufficientBuffer = new GpStatus(5);
    public static final GpStatus NotImplemented = new GpStatus(6);
    public static final GpStatus Win32Error = new GpStatus(7);
    public static final GpStatus WrongState = new GpStatus(8);
    public static final GpStatus Aborted = new GpStatus(9);
    public static final GpStatus FileNotFound = new GpStatus(10);
    public static final GpStatus ValueOverflow = new GpStatus(11);
    public static final GpStatus AccessDenied = new GpStatus(12);
    public static final GpStatus UnknownImageFormat = new GpStatus(13);
    public static final GpStatus FontFamilyNotFound = new GpStatus(14);
    public static final GpStatus FontStyleNotFound = new GpStatus(15);
    public static final GpStatus NotTrueTypeFont = new GpStatus(16);
    public static final GpStatus UnsupportedGdiplusVersion = new GpStatus(17);
    public static final GpStatus GdiplusNotInitialized = new GpStatus(18);
    public static final GpStatus PropertyNotFound = new GpStatus(19);
    public static final GpStatus PropertyNotSupported = new GpStatus(20);
    public static final GpStatus ProfileNotFound = new GpStatus(21);

    /**
     * Private, so no value beyond the ones listed here becomes a constant.
     */
    private GpStatus(int value) {
        super(value);
    }
}
