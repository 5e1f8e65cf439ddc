package com.teamdev.jxcapture;

import com.jniwrapper.Int;
import com.teamdev.jxdesktop.win32.Handle;
import com.teamdev.jxdesktop.win32.Win32Exception;
import com.teamdev.jxdesktop.win32.ui.User32;
import com.teamdev.jxdesktop.win32.ui.Wnd;

/**
 * The DC of a window (GetDC), or of the screen for a null window; released, never deleted.
 */
public class DeviceContext extends Handle {

    private Wnd window;

    protected DeviceContext() {
    }

    public DeviceContext(Wnd window) {
        this.window = window;
        long error = User32.getInstance().getFunction("GetDC").invoke(this, window);
        if (isNull()) {
            throw new Win32Exception(error, "GetDC failed");
        }
    }

    public void release() {
        if (!isNull()) {
            User32.getInstance().getFunction("ReleaseDC").invoke(new Int(), window, this);
            setValue(0);
        }
    }
}
