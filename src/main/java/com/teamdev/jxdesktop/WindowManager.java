package com.teamdev.jxdesktop;

import com.teamdev.jxcapture.DesktopWindowManager;
import com.teamdev.jxdesktop.ui.Window;

import java.awt.Point;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Enumerates and finds the windows of the desktop. One manager per kind of operating system.
 */
public abstract class WindowManager {

    private static final Map<Class<?>, WindowManager> instances = new HashMap<Class<?>, WindowManager>();

    /**
     * Decides which windows a manager lists.
     */
    public interface WindowFilter {
        boolean accept(Window window);
    }

    public static synchronized WindowManager getInstance() {
        final OS os = OS.detect();
        WindowManager manager = instances.get(os.getClass());
        if (manager == null) {
            if (os instanceof OS.Windows) {
                manager = new com.teamdev.jxdesktop.win32.Win32WindowManager();
            } else if (os instanceof OS.MacOSX) {
                manager = new com.teamdev.jxdesktop.macosx.MacWindowManager();
            } else {
                manager = new DesktopWindowManager();
            }
            instances.put(os.getClass(), manager);
        }
        return manager;
    }

    public abstract UIElement getDesktopWindow();

    public abstract UIElement getActiveWindow();

    public abstract List<Window> getAllWindows();

    public abstract List<Window> getVisibleWindows();

    protected abstract WindowFilter getWindowFilter();

    /**
     * @param point screen coordinates
     */
    public abstract UIElement getWindowAtPoint(Point point);

    /**
     * The element covering all screens.
     */
    public abstract UIElement getFullScreen();

    public abstract UIElement findWindow(String title);

    public abstract void showDesktop();

    public abstract Window createWindow(java.awt.Window parent);
}
