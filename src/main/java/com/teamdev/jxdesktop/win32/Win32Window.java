package com.teamdev.jxdesktop.win32;

import com.jniwrapper.Bool;
import com.jniwrapper.Int;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt16;
import com.jniwrapper.WideString;
import com.teamdev.jxdesktop.ui.Window;
import com.teamdev.jxdesktop.win32.ui.User32;
import com.teamdev.jxdesktop.win32.ui.Wnd;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * A Windows window; two are equal when they wrap the same handle.
 */
public class Win32Window implements Window {

    private final Wnd window;

    public Win32Window(Wnd window) {
        this.window = window;
    }

    public Wnd getWindow() {
        return window;
    }

    public String getTitle() {
        Int length = new Int();
        User32.getInstance().getFunction("GetWindowTextLengthW").invoke(length, window);
        PrimitiveArray text = new PrimitiveArray(UInt16.class, (int) length.getValue() + 1);
        User32.getInstance().getFunction("GetWindowTextW").invoke(new Int(), window, text, new Int(text.getElementCount()));
        return WideString.readFrom(new Pointer(text).getPointerHandle());
    }

    /**
     * The window rectangle (GetWindowRect), frame included.
     */
    public Rectangle getBounds() {
        return window.getBounds().toRectangle();
    }

    public Dimension getSize() {
        return getBounds().getSize();
    }

    /**
     * Repaints the window with its frame and children.
     */
    public void update() {
        // RDW_INVALIDATE | RDW_ALLCHILDREN | RDW_UPDATENOW | RDW_FRAME
        User32.getInstance().getFunction("RedrawWindow").invoke(new Bool(), window, null, null, new UInt(0x581));
    }

    public boolean equals(Object o) {
        return o instanceof Win32Window && ((Win32Window) o).window.getValue() == window.getValue();
    }

    public int hashCode() {
        return (int) window.getValue();
    }
}
