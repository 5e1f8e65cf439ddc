/*
 * A native helper reports the pointer position, location converts it to top-down coordinates from
 * the main display's height, and a timer task compares it with the last position it sent. start
 * adds a new task to a daemon timer, creating the timer when needed, so two starts without a stop
 * poll twice; stop cancels the timer with all its tasks and drops it, so a later start builds a
 * fresh one.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.Library;
import com.teamdev.jxcapture.image.operation.ObjectCapture;
import com.teamdev.jxdesktop.MouseTracker;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Mac mouse tracker: polls the pointer and reports each new position as a MOUSE_MOVED event in
 * screen coordinates.
 */
public final class MacMouseTracker implements MouseTracker {
    private final Library library = new Library("jxcapture.dylib");
    /**
     * Never displayed; it only fills the source slot every MouseEvent needs.
     */
    private final Component source = new Canvas();
    private Timer timer;

    public void start(final MouseMotionListener listener) {
        if (timer == null) {
            timer = new Timer("Mouse tracker", true);
        }
        timer.schedule(new TimerTask() {
            // Null at first, so a task's first poll always reports; each task keeps its own copy.
            private Point last;

            public void run() {
                Point point = location();
                if (!point.equals(last)) {
                    last = point;
                    // The listener runs on the timer thread, not on the AWT event thread.
                    listener.mouseMoved(new MouseEvent(source, MouseEvent.MOUSE_MOVED,
                            System.currentTimeMillis(), 0, point.x, point.y, 0, false));
                }
            }
        }, ObjectCapture.DELAY, ObjectCapture.PERIOD);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The helper answers in Cocoa coordinates, y growing upward from the main display's bottom.
     */
    private Point location() {
        CGPoint point = new CGPoint();
        library.getFunction("getMousePoint").invoke(point);
        DisplayLayout layout = DisplayLayout.getInstance();
        int height = layout.getDisplayBounds(layout.getMainDisplay()).height;
        // Example: with a main display 900 pixels high, a helper y of 100 becomes 800.
        return new Point((int) point.x.getValue(), height - (int) point.y.getValue());
    }
}
