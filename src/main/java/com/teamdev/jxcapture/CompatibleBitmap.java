/*
 * Creates a device-dependent bitmap of a given size with CreateCompatibleBitmap. It records the
 * size so the inherited toImage and setDIBytes can work. The no-argument constructor leaves the
 * handle empty and the size unset.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.Int;
import com.teamdev.jxdesktop.win32.Win32Exception;

/**
 * A bitmap compatible with a DC or with the screen (CreateCompatibleBitmap).
 */
public class CompatibleBitmap extends BitmapHandle {

    public CompatibleBitmap() {
    }

    public CompatibleBitmap(DeviceContext dc, int width, int height) {
        create(dc, width, height);
    }

    public CompatibleBitmap(int width, int height) {
        DeviceContext screen = new DeviceContext(null);
        // The screen DC is borrowed only for creation, and finally releases it even if creation
        // throws.
        try {
            create(screen, width, height);
        } finally {
            screen.release();
        }
    }

    private void create(DeviceContext dc, int width, int height) {
        long error = Gdi32Library.getInstance().getFunction("CreateCompatibleBitmap").invoke(this, dc, new Int(width), new Int(height));
        if (isNull()) {
            throw new Win32Exception(error, "CreateCompatibleBitmap failed");
        }
        // The size is stored only after success, so a failed call leaves it unset.
        setSize(width, height);
    }
}
