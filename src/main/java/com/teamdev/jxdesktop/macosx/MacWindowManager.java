package com.teamdev.jxdesktop.macosx;

import com.teamdev.jxcapture.DisplayLayout;
import com.teamdev.jxcapture.PrimaryScreen;
import com.teamdev.jxdesktop.UIElement;
import com.teamdev.jxdesktop.WindowManager;
import com.teamdev.jxdesktop.ui.Window;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.List;

/**
 * Window manager of Mac OS X. Answers the desktop and the full screen from the display layout;
 * the window queries are not implemented.
 */
public final class MacWindowManager extends WindowManager {

    @Override
    public UIElement getDesktopWindow() {
        return new PrimaryScreen(DisplayLayout.getInstance().getMainDisplay());
    }

    @Override
    public UIElement getActiveWindow() {
        // TODO: Implement
        return null;
    }

    @Override
    public List<Window> getAllWindows() {
        return Collections.emptyList();
    }

    @Override
    public List<Window> getVisibleWindows() {
        return Collections.emptyList();
    }

    @Override
    protected WindowFilter getWindowFilter() {
        return null;
    }

    @Override
    public UIElement getWindowAtPoint(Point point) {
        // TODO: Implement
        return null;
    }

    /**
     * The union of all active displays, in global coordinates.
     */
    @Override
    public UIElement getFullScreen() {
        return new UIElement() {
            public Rectangle getBounds() {
                return DisplayLayout.getInstance().getBounds();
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
}
