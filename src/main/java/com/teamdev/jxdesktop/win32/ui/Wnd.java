package com.teamdev.jxdesktop.win32.ui;

import com.jniwrapper.Bool;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt;
import com.teamdev.jxcapture.DeviceContext;
import com.teamdev.jxdesktop.win32.Rect;
import com.teamdev.jxdesktop.win32.WindowHandle;

/**
 * A window handle with the calls a capture needs.
 */
public class Wnd extends WindowHandle {

    public Wnd(long hwnd) {
        super(hwnd);
    }

    public boolean isWindow() {
        Bool result = new Bool();
        User32.getInstance().getFunction("IsWindow").invoke(result, this);
        return result.getValue();
    }

    /**
     * The window rectangle in screen coordinates, frame included; empty when this is no window.
     */
    public Rect getBounds() {
        Rect rect = new Rect();
        User32.getInstance().getFunction("GetWindowRect").invoke(new Bool(), this, new Pointer(rect));
        return rect;
    }

    /**
     * Draws the whole window, frame included, into the given DC.
     */
    public boolean printWindow(DeviceContext dc) {
        Bool result = new Bool();
        User32.getInstance().getFunction("PrintWindow").invoke(result, this, dc, new UInt(0));
        return result.getValue();
    }
}
