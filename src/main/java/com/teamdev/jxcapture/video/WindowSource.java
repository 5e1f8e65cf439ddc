/*
 * Wraps a desktop window as a video source named "Window" followed by the window's title, with a
 * size that follows the window's current bounds. Each getSize call re-reads the bounds, turns a
 * negative width or height positive, and stores the new size only when it differs from the stored
 * one.
 */
package com.teamdev.jxcapture.video;

import com.teamdev.jxdesktop.ui.Window;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * Represents video source that holds a screenshot of the specified window.
 *
 * Use this if you want to capture a screen area of the specified window.
 *
 */
public final class WindowSource extends VideoSource {
    private final Window window;

    public WindowSource(Window window) {
        super(titleOf(window), true);
        if (window == null) {
            throw new NullPointerException();
        }
        this.window = window;
        this.setSize(normalize(window.getSize()));
    }

    private static String titleOf(Window window) {
        StringBuilder builder = new StringBuilder("Window");
        if (window == null) {
            throw new NullPointerException();
        }
        return builder.append(window.getTitle()).toString();
    }

    /**
     * Flips negative components to positive, so a (-800, 600) size becomes (800, 600).
     */
    private static Dimension normalize(Dimension d) {
        return new Dimension(d.width < 0 ? -d.width : d.width, d.height < 0 ? -d.height : d.height);
    }

    public final Window getWindow() {
        return window;
    }

    @Override
    public final Dimension getSize() {
        // Refreshing first means callers always get the window's current size, not the size it had
        // at construction.
        this.updateSize();
        return super.getSize();
    }

    public final void updateSize() {
        Window window;
        Rectangle bounds = (window = this.getWindow()).getBounds();
        Dimension d = normalize(bounds.getSize());
        if (!d.equals(super.getSize())) {
            this.setSize(d);
        }

    }
}
