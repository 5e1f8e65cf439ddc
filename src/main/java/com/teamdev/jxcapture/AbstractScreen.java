package com.teamdev.jxcapture;

import com.teamdev.jxdesktop.UIElement;
import com.teamdev.jxdesktop.ui.Screen;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * One display as a screen element; its bounds are read from the display on each call.
 */
public abstract class AbstractScreen implements Screen, UIElement {
    private final DisplayId displayId;

    protected AbstractScreen(DisplayId displayId) {
        this.displayId = displayId;
    }

    /**
     * Returns a new rectangle in global coordinates on each call.
     */
    public Rectangle getBounds() {
        return DisplayLayout.getInstance().getDisplayBounds(displayId);
    }

    public Dimension getSize() {
        return getBounds().getSize();
    }

    public void update() {
    }
}
