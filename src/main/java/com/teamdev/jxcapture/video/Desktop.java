package com.teamdev.jxcapture.video;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

/**
 * The whole desktop, all screens together, as a video source.
 */
public class Desktop extends VideoSource {

    public Desktop() {
        this("Desktop");
    }

    protected Desktop(String name) {
        super(name, true);
        setSize(screenBounds().getSize());
    }

    /**
     * The union of all screens; its origin is negative when a screen lies left of or above the
     * primary one.
     */
    public Rectangle getBounds() {
        return screenBounds();
    }

    private static Rectangle screenBounds() {
        Rectangle bounds = null;
        for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
            final Rectangle screen = device.getDefaultConfiguration().getBounds();
            bounds = bounds == null ? screen : bounds.union(screen);
        }
        return bounds;
    }
}
