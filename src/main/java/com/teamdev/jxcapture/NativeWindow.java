package com.teamdev.jxcapture;

import com.teamdev.jxdesktop.UIElement;
import com.teamdev.jxdesktop.ui.Window;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;

/**
 * Platform-specific implementation of window for Linux, contains the handle to the Display screen and to the window.
 */
public final class NativeWindow implements Window {

    private XWindowId handle = null;
    private XDisplay owner = null;

    /**
     * Every query on this window goes through the display it was obtained from.
     */
    public NativeWindow(XDisplay ownerScreen, XWindowId window) {
        owner = ownerScreen;
        handle = window;
    }

    public XWindowId getHandle() {
        return handle;
    }

    public java.lang.String getTitle() {

        return ScreenCapture.getWindowTitle(owner, handle);
    }

    public boolean isMinimized() {
        return false;
    }

    public boolean isMaximized() {
        return false;
    }

    public boolean isActive() {
        return false;
    }

    public void setSize(Dimension size) {
    }

    public void setSize(int width, int height) {
    }

    public void setLocation(Point location) {
    }

    public void setLocation(int x, int y) {
    }

    public void setBounds(Rectangle bounds) {
    }

    public void setBounds(int x, int y, int width, int height) {
    }

    public void toFront() {
    }

    public BufferedImage getIcon() {
        return null;
    }

    public void setTransparency(byte alpha) {
    }

    public boolean isValid() {

        // Needs a display pointer and a window id; owner itself must not be null.
        return ((owner.getPointer() != null) && (handle != null)) ? true : false;
    }

    public Rectangle getBounds() {
        XWindowId rootWindow = ScreenCapture.getRootWindow(owner);
        Point point = new Point(0, 0);
        // The window's own (0, 0) is translated into root-window coordinates, which gives its
        // on-screen position.
        Point translatedPoint = ScreenCapture.translateCoordinates(owner, handle, rootWindow, point);
        // Only the size is kept from here, because the location is replaced next.
        Rectangle bounds = ScreenCapture.getWindowBounds(owner, handle);
        bounds.setLocation(translatedPoint);

        return bounds;
    }

    public Point getLocation() {
        // Each call queries the display again; nothing is cached.
        return getBounds().getLocation();
    }

    public Dimension getSize() {
        return getBounds().getSize();
    }

    public List getChildren() {
        return null;
    }

    public UIElement getParent() {
        return null;
    }

    public void update() {
    }

    public boolean isVisible() {
        return false;
    }
}
