package com.teamdev.jxdesktop.win32;

/**
 * A window handle (HWND).
 */
public class WindowHandle extends Handle {

    public WindowHandle() {
    }

    public WindowHandle(long value) {
        super(value);
    }
}
