/*
 * Creates and frees Windows device contexts this code owns and wraps the GDI calls made on them:
 * copying pixels with BitBlt, selecting objects and drawing icons. Instances come only from
 * createCompatibleDC or createDC, which throw when no DC was made. deleteDC frees the handle and
 * zeroes it, so deleting twice does nothing.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Bool;
import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt32;
import com.teamdev.jxdesktop.win32.Handle;
import com.teamdev.jxdesktop.win32.Win32Exception;
import com.teamdev.jxdesktop.win32.ui.User32;

/**
 * A DC this code owns (a memory DC or a CreateDC DC); deleted, not released.
 */
public class OwnedDeviceContext extends DeviceContext {

    /**
     * A BitBlt raster operation.
     */
    public static class RasterOperation extends UInt32 {
        /**
         * CAPTUREBLT: include layered windows.
         */
        public static final RasterOperation CAPTUREBLT = new RasterOperation(0x40000000L);
        /**
         * SRCCOPY.
         */
        public static final RasterOperation SRCCOPY = new RasterOperation(0x00CC0020L);

        public RasterOperation(long value) {
            super(value);
        }
    }

    private OwnedDeviceContext() {
    }

    /**
     * CreateCompatibleDC.
     */
    public static OwnedDeviceContext createCompatibleDC(DeviceContext hdc) {
        OwnedDeviceContext dc = new OwnedDeviceContext();
        // invoke fills dc with the new handle; its return value is what created reports as the
        // error when the handle stays null.
        return created(Gdi32Library.getInstance().getFunction("CreateCompatibleDC").invoke(dc, hdc), dc);
    }

    /**
     * CreateDC, e.g. for "DISPLAY".
     */
    public static OwnedDeviceContext createDC(String driver, String device, String output, Parameter devMode) {
        OwnedDeviceContext dc = new OwnedDeviceContext();
        long error = Gdi32Library.getInstance().getFunction("CreateDCA").invoke(dc, string(driver), string(device), string(output), devMode);
        return created(error, dc);
    }

    /**
     * A null handle means failure; the value returned by the native call becomes the exception's
     * error code.
     */
    private static OwnedDeviceContext created(long error, OwnedDeviceContext dc) {
        if (dc.isNull()) {
            throw new Win32Exception(error, "Failed to create DC");
        }
        return dc;
    }

    private static AnsiString string(String value) {
        // A null string passes a null argument, so CreateDC gets NULL for that parameter.
        return value == null ? null : new AnsiString(value);
    }

    /**
     * BitBlt.
     */
    public static boolean bitBlt(OwnedDeviceContext dst, int x, int y0, int cx, int cy, OwnedDeviceContext src, int xSrc, int ySrc, RasterOperation rop) {
        Bool result = new Bool();
        Gdi32Library.getInstance().getFunction("BitBlt").invoke(result, new Parameter[]{dst, new Int(x), new Int(y0), new Int(cx),
                new Int(cy), src, new Int(xSrc), new Int(ySrc), rop});
        // False when GDI could not copy the block.
        return result.getValue();
    }

    /**
     * DeleteDC.
     */
    public static void deleteDC(OwnedDeviceContext dc) {
        dc.deleteDC();
    }

    /**
     * SelectObject.
     *
     * @return the previously selected object.
     */
    public long selectObject(Handle object) {
        Handle previous = new Handle();
        Gdi32Library.getInstance().getFunction("SelectObject").invoke(previous, this, object);
        // The previous handle comes back as a raw value so the caller can select it back before
        // the DC is deleted.
        return previous.getValue();
    }

    /**
     * DrawIconEx.
     */
    public void drawIconEx(int x, int y0, IconHelper icon, int cx, int cy, int step, Handle brush, int flags) {
        User32.getInstance().getFunction("DrawIconEx").invoke(new Bool(), new Parameter[]{this, new Int(x),
                new Int(y0), icon, new Int(cx), new Int(cy), new UInt(step), brush, new UInt(flags)});
    }

    /**
     * DeleteDC.
     */
    public void deleteDC() {
        if (!isNull()) {
            Gdi32Library.getInstance().getFunction("DeleteDC").invoke(new Bool(), this);
            // Zeroing the handle makes later calls, including the static deleteDC, do nothing.
            setValue(0);
        }
    }
}
