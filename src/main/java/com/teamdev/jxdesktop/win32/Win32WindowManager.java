/*
 * Answers window-manager queries on Windows by calling user32 functions through JNIWrapper and
 * wrapping each returned HWND in a Win32Window over a Wnd. A native result comes back through an
 * output parameter: a Handle, Bool or IntBool passed as the first argument to invoke and read
 * after the call. getAllWindows collects the top-level windows through an EnumWindows callback.
 * getVisibleWindows narrows that list with IsWindowVisible and the window filter. The full-screen
 * element computes the virtual-screen rectangle from system metrics again on each getBounds call.
 */
package com.teamdev.jxdesktop.win32;

import com.jniwrapper.Bool;
import com.jniwrapper.Callback;
import com.jniwrapper.IntBool;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.teamdev.jxdesktop.UIElement;
import com.teamdev.jxdesktop.WindowManager;
import com.teamdev.jxdesktop.ui.Window;
import com.teamdev.jxdesktop.win32.ui.SystemMetrics;
import com.teamdev.jxdesktop.win32.ui.User32;
import com.teamdev.jxdesktop.win32.ui.Wnd;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * The window manager of Windows.
 */
public class Win32WindowManager extends WindowManager {

    @Override
    public UIElement getDesktopWindow() {
        // Receives the HWND that the call returns; window() turns a null handle into a null
        // result.
        Handle hwnd = new Handle();
        User32.getInstance().getFunction("GetDesktopWindow").invoke(hwnd);
        return window(hwnd);
    }

    @Override
    public UIElement getActiveWindow() {
        // TODO: Implement

        return null;
    }

    /**
     * Every top-level window (EnumWindows).
     */
    @Override
    public List<Window> getAllWindows() {
        final List<Window> windows = new ArrayList<Window>();
        final Handle hwnd = new Handle();
        final IntBool proceed = new IntBool();
        // The callback is declared with an HWND parameter, a pointer parameter and a BOOL return,
        // bound to hwnd and proceed. Before each callback() the library fills hwnd, and the value
        // left in proceed goes back to EnumWindows.
        Callback proc = new Callback() {
            {
                init(new Parameter[]{hwnd, new Pointer.Void()}, proceed);
            }

            public void callback() {
                // A new Wnd is built from the handle's current value because the same hwnd object
                // is reused for every window.
                windows.add(new Win32Window(new Wnd(hwnd.getValue())));
                // True keeps EnumWindows going; leaving it false would end the enumeration after
                // this window.
                proceed.setValue(true);
            }
        };
        // The list is filled inside this invoke, so it is complete when the call returns; the
        // callback ignores the extra pointer argument.
        User32.getInstance().getFunction("EnumWindows").invoke(new Bool(), proc, new Pointer.Void());
        return windows;
    }

    @Override
    public List<Window> getVisibleWindows() {
        List<Window> windows = new ArrayList<Window>();
        for (Window window : getAllWindows()) {
            Bool visible = new Bool();
            // The cast holds because getAllWindows adds only Win32Window instances.
            User32.getInstance().getFunction("IsWindowVisible").invoke(visible, ((Win32Window) window).getWindow());
            WindowFilter filter = getWindowFilter();
            // With a null filter, every visible window is kept.
            if (visible.getValue() && (filter == null || filter.accept(window))) {
                windows.add(window);
            }
        }
        return windows;
    }

    @Override
    protected WindowFilter getWindowFilter() {
        // TODO: Implement

        return null;
    }

    /**
     * The window or control under a screen point (WindowFromPoint), or null.
     */
    @Override
    public UIElement getWindowAtPoint(Point point) {
        Handle hwnd = new Handle();
        // The point goes by value as a Win32Point; the handle may name a child control rather than
        // a top-level window.
        User32.getInstance().getFunction("WindowFromPoint").invoke(hwnd, new Win32Point(point.x, point.y));
        return window(hwnd);
    }

    /**
     * The virtual screen: all monitors.
     */
    @Override
    public UIElement getFullScreen() {
        return new UIElement() {
            // Asked again on each call, so a change to the monitor layout shows up in the next
            // result.
            public Rectangle getBounds() {
                // SM_XVIRTUALSCREEN, SM_YVIRTUALSCREEN, SM_CXVIRTUALSCREEN, SM_CYVIRTUALSCREEN
                return new Rectangle(SystemMetrics.get(76), SystemMetrics.get(77), SystemMetrics.get(78), SystemMetrics.get(79));
            }

            public Dimension getSize() {
                return getBounds().getSize();
            }

            public void update() {
            }
        };
    }

    @Override
    public UIElement findWindow(String title) {
        return null;
    }

    @Override
    public void showDesktop() {
        // TODO: Implement

    }

    @Override
    public Window createWindow(java.awt.Window parent) {
        // TODO: Implement

        return null;
    }

    /**
     * A null handle maps to null so callers see "no window" instead of a wrapper around handle
     * zero.
     */
    private static Win32Window window(Handle hwnd) {
        return hwnd.isNull() ? null : new Win32Window(new Wnd(hwnd.getValue()));
    }
}
