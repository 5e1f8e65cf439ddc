/*
 * Reads GetSystemMetrics values from user32 by index; the cursor-size indexes are named here as
 * constants.
 */
package com.teamdev.jxdesktop.win32.ui;

import com.jniwrapper.Int;

/**
 * System metrics (GetSystemMetrics).
 */
public final class SystemMetrics {

    /**
     * SM_CXCURSOR.
     */
    public static final int CXCURSOR = 13;

    /**
     * SM_CYCURSOR.
     */
    public static final int CYCURSOR = 14;

    private SystemMetrics() {
    }

    public static int get(int index) {
        Int result = new Int();
        // The native int return lands in an Int and is narrowed back to a Java int.
        User32.getInstance().getFunction("GetSystemMetrics").invoke(result, new Int(index));
        return (int) result.getValue();
    }
}
