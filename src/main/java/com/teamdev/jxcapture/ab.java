package com.teamdev.jxcapture;

import com.jniwrapper.Int;
import com.teamdev.jxdesktop.win32.Win32Exception;

/**
 * A bitmap compatible with a DC or with the screen (CreateCompatibleBitmap).
 */
public class ab extends BitmapHandle {

    public ab() {
    }

    public ab(DeviceContext dc, int width, int height) {
        create(dc, width, height);
    }

    public ab(int width, int height) {
        DeviceContext screen = new DeviceContext(null);
        try {
            create(screen, width, height);
        } finally {
            screen.release();
        }
    }

    private void create(DeviceContext dc, int width, int height) {
        long error = eg.a().getFunction("CreateCompatibleBitmap").invoke(this, dc, new Int(width), new Int(height));
        if (isNull()) {
            throw new Win32Exception(error, "CreateCompatibleBitmap failed");
        }
        setSize(width, height);
    }
}
