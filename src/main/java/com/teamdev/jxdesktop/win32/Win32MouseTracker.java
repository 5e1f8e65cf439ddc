package com.teamdev.jxdesktop.win32;

import com.jniwrapper.Bool;
import com.jniwrapper.Pointer;
import com.teamdev.jxcapture.image.operation.ObjectCapture;
import com.teamdev.jxdesktop.MouseTracker;
import com.teamdev.jxdesktop.win32.ui.User32;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JPanel;

/**
 * Windows mouse tracker: polls the cursor position (GetCursorPos) on a daemon timer and reports each
 * move in screen coordinates.
 */
public class Win32MouseTracker implements MouseTracker {

    private final JPanel source = new JPanel();
    private final Timer timer = new Timer("Mouse tracker", true);

    public void start(final MouseMotionListener listener) {
        timer.schedule(new TimerTask() {
            private Point last;

            public void run() {
                Win32Point position = new Win32Point();
                Bool result = new Bool();
                User32.getInstance().getFunction("GetCursorPos").invoke(result, new Pointer(position));
                Point point = new Point((int) position.getX(), (int) position.getY());
                if (result.getValue() && !point.equals(last)) {
                    last = point;
                    listener.mouseMoved(new MouseEvent(source, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0,
                            point.x, point.y, 0, false));
                }
            }
        }, ObjectCapture.DELAY, ObjectCapture.PERIOD);
    }

    public void stop() {
        timer.cancel();
    }
}
