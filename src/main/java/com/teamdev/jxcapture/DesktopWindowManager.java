package com.teamdev.jxcapture;

import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.ULongInt;
import com.teamdev.jxdesktop.UIElement;
import com.teamdev.jxdesktop.WindowManager;
import com.teamdev.jxdesktop.ui.Window;

import java.awt.Point;
import java.util.LinkedList;
import java.util.List;

public final class DesktopWindowManager extends WindowManager {

    private XDisplay display = null;
    private ULongInt skipTaskbarAtom = null;

    public DesktopWindowManager() {
        // One display connection per manager, shared by every window this manager returns.
        display = ScreenCapture.openDisplay(null);
        // Looked up once, so each window's state list can be compared against it.
        skipTaskbarAtom = ScreenCapture.internAtom(display, "_NET_WM_STATE_SKIP_TASKBAR");
    }

    @Override
    public UIElement getDesktopWindow() {
        // The desktop and the full screen both map to the display's root window.
        XWindowId rootWindow = ScreenCapture.getRootWindow(display);
        return new NativeWindow(display, rootWindow);
    }

    @Override
    public UIElement getActiveWindow() {
        // TODO: Implement;

        return null;
    }

    @Override
    public List<Window> getAllWindows() {
        List<Window> windows = new LinkedList<Window>();
        PropertyValue windowList = ScreenCapture.getWindowProperty(display, ScreenCapture.getRootWindow(display), "_NET_CLIENT_LIST");
        // The count gives the number of entries, and the raw property data is read as window ids
        // through this array.
        PrimitiveArray windowArray = new PrimitiveArray(XWindowId.class, (int) windowList.count);
        Pointer transformer = new Pointer(windowArray);
        windowList.data.castTo(transformer);

        for (int i = 0; i < windowList.count; i++) {
            boolean isVisibleWindow = true;
            PropertyValue stateValues = ScreenCapture.getWindowProperty(display, (XWindowId) windowArray.getElement(i), "_NET_WM_STATE");
            // Holds the state atoms of a single window, sized by that window's count.
            PrimitiveArray statesArray = new PrimitiveArray(ULongInt.class, (int) stateValues.count);
            Pointer statesTransformer = new Pointer(statesArray);
            stateValues.data.castTo(statesTransformer);
            // Windows marked to be skipped by the taskbar are not listed
            for (int j = 0; j < stateValues.count; j++) {
                if (skipTaskbarAtom.equals(statesArray.getElement(j))) {
                    isVisibleWindow = false;
                    break;
                }
            }
            ScreenCapture.freeProperty(stateValues.data);

            if (isVisibleWindow) windows.add(new NativeWindow(display, (XWindowId) windowArray.getElement(i)));
        }

        // Freed only after every window id has been read.
        ScreenCapture.freeProperty(windowList.data);

        return windows;
    }

    @Override
    public List<Window> getVisibleWindows() {
        // Same list as getAllWindows, which already drops windows marked skip-taskbar.
        return getAllWindows();
    }

    @Override
    protected final WindowFilter getWindowFilter() {
        // TODO: Implement

        return null;
    }

    @Override
    public UIElement getWindowAtPoint(Point point) {
        // TODO: Implement

        return null;
    }

    @Override
    public UIElement getFullScreen() {
        XWindowId rootWindow = ScreenCapture.getRootWindow(display);
        return new NativeWindow(display, rootWindow);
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
}
