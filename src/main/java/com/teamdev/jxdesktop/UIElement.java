package com.teamdev.jxdesktop;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * A rectangular element on the screen: a window, a control or a whole screen.
 */
public interface UIElement {

    /**
     * Bounds in screen coordinates.
     */
    Rectangle getBounds();

    Dimension getSize();

    /**
     * Refreshes whatever the element caches about its on-screen state.
     */
    void update();
}
