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
public class y extends DeviceContext {

    /**
     * A BitBlt raster operation.
     */
    public static class a extends UInt32 {
        /**
         * CAPTUREBLT: include layered windows.
         */
        public static final a a = new a(0x40000000L);
        /**
         * SRCCOPY.
         */
        public static final a b = new a(0x00CC0020L);

        public a(long value) {
            super(value);
        }
    }

    private y() {
    }

    /**
     * CreateCompatibleDC.
     */
    public static y a(DeviceContext hdc) {
        y dc = new y();
        return created(eg.a().getFunction("CreateCompatibleDC").invoke(dc, hdc), dc);
    }

    /**
     * CreateDC, e.g. for "DISPLAY".
     */
    public static y a(String driver, String device, String output, Parameter devMode) {
        y dc = new y();
        long error = eg.a().getFunction("CreateDCA").invoke(dc, string(driver), string(device), string(output), devMode);
        return created(error, dc);
    }

    private static y created(long error, y dc) {
        if (dc.isNull()) {
            throw new Win32Exception(error, "Failed to create DC");
        }
        return dc;
    }

    private static AnsiString string(String value) {
        return value == null ? null : new AnsiString(value);
    }

    /**
     * BitBlt.
     */
    public static boolean a(y dst, int x, int y0, int cx, int cy, y src, int xSrc, int ySrc, a rop) {
        Bool result = new Bool();
        eg.a().getFunction("BitBlt").invoke(result, new Parameter[]{dst, new Int(x), new Int(y0), new Int(cx),
                new Int(cy), src, new Int(xSrc), new Int(ySrc), rop});
        return result.getValue();
    }

    /**
     * DeleteDC.
     */
    public static void b(y dc) {
        dc.b();
    }

    /**
     * SelectObject.
     *
     * @return the previously selected object.
     */
    public long a(Handle object) {
        Handle previous = new Handle();
        eg.a().getFunction("SelectObject").invoke(previous, this, object);
        return previous.getValue();
    }

    /**
     * DrawIconEx.
     */
    public void a(int x, int y0, IconHelper icon, int cx, int cy, int step, Handle brush, int flags) {
        User32.getInstance().getFunction("DrawIconEx").invoke(new Bool(), new Parameter[]{this, new Int(x),
                new Int(y0), icon, new Int(cx), new Int(cy), new UInt(step), brush, new UInt(flags)});
    }

    /**
     * DeleteDC.
     */
    public void b() {
        if (!isNull()) {
            eg.a().getFunction("DeleteDC").invoke(new Bool(), this);
            setValue(0);
        }
    }
}
