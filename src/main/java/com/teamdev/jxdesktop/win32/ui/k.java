package com.teamdev.jxdesktop.win32.ui;

import com.jniwrapper.Int;

/**
 * System metrics (GetSystemMetrics).
 */
public final class k {

    /**
     * SM_CXCURSOR.
     */
    public static final int a = 13;

    /**
     * SM_CYCURSOR.
     */
    public static final int b = 14;

    private k() {
    }

    public static int a(int index) {
        Int result = new Int();
        User32.getInstance().getFunction("GetSystemMetrics").invoke(result, new Int(index));
        return (int) result.getValue();
    }
}
