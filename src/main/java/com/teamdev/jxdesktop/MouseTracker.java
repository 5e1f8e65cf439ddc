package com.teamdev.jxdesktop;

import java.awt.event.MouseMotionListener;

/**
 * Tracks the pointer over the whole screen; event coordinates are screen coordinates.
 */
public interface MouseTracker {

    /**
     * Registers the listener and starts tracking.
     */
    void start(MouseMotionListener listener);

    /**
     * Stops tracking; the listener gets no more events.
     */
    void stop();
}
