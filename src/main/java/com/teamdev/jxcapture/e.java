package com.teamdev.jxcapture;

import com.jniwrapper.util.EnumItem;

/**
 * GDI+ status codes; a is Ok, the others carry their GDI+ names.
 */
public final class e extends EnumItem {

    public static final e a = new e(0);
    public static final e GenericError = new e(1);
    public static final e InvalidParameter = new e(2);
    public static final e OutOfMemory = new e(3);
    public static final e ObjectBusy = new e(4);
    public static final e InsufficientBuffer = new e(5);
    public static final e NotImplemented = new e(6);
    public static final e Win32Error = new e(7);
    public static final e WrongState = new e(8);
    public static final e Aborted = new e(9);
    public static final e FileNotFound = new e(10);
    public static final e ValueOverflow = new e(11);
    public static final e AccessDenied = new e(12);
    public static final e UnknownImageFormat = new e(13);
    public static final e FontFamilyNotFound = new e(14);
    public static final e FontStyleNotFound = new e(15);
    public static final e NotTrueTypeFont = new e(16);
    public static final e UnsupportedGdiplusVersion = new e(17);
    public static final e GdiplusNotInitialized = new e(18);
    public static final e PropertyNotFound = new e(19);
    public static final e PropertyNotSupported = new e(20);
    public static final e ProfileNotFound = new e(21);

    private e(int value) {
        super(value);
    }
}
