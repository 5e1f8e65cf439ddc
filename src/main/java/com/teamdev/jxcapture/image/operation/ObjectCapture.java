package com.teamdev.jxcapture.image.operation;

import com.teamdev.jxcapture.ImageCapture;
import com.teamdev.jxcapture.MacMouseTracker;
import com.teamdev.jxcapture.UIElementSource;
import com.teamdev.jxdesktop.Keyboard;
import com.teamdev.jxdesktop.MouseTracker;
import com.teamdev.jxdesktop.OS;
import com.teamdev.jxdesktop.UIElement;
import com.teamdev.jxdesktop.WindowManager;
import com.teamdev.jxdesktop.f;
import com.teamdev.jxdesktop.win32.Win32MouseTracker;

import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * This operation allows to capture UIElement (windows and controls) from the screen.
 */
public class ObjectCapture extends CaptureOperation {

    /** 
     * Default delay.
     */
    public static final int DELAY = 0;

    /** 
     * Default period.
     */
    public static final int PERIOD = 100;

    /**
     * Starts object capture operation.
     */
    public void execute() {
        // Mac OS X is rejected before the start event fires, so listeners get no start event
        // there.
        if (OS.detect() instanceof OS.MacOSX) {
            throw new IllegalStateException("Unsupported operating system.");
        }
        fireCaptureStartEvent();

        f.b();

        MouseTracker mouseTracker;
        OS os = OS.detect();
        if (os instanceof OS.Windows) {
            mouseTracker = new Win32MouseTracker();
        } else if (os instanceof OS.MacOSX) {
            mouseTracker = new MacMouseTracker();
        } else {
            throw new RuntimeException("Unsupported operating system.");
        }

        // target changes whenever the element under the pointer differs from the hovered one, the
        // first element under the pointer included. The old element is updated first.
        mouseTracker.start(new MouseMotionAdapter() {
            public final void mouseMoved(MouseEvent e) {
                final Point point = new Point(e.getX(), e.getY());
                UIElement nextUIElement = windowManager.getWindowAtPoint(point);
                if (hovered == null || !hovered.equals(nextUIElement)) {
                    if (hovered != null) {
                        hovered.update();
                    }
                    target = nextUIElement;
                }
                hovered = nextUIElement;
            }
        });

        // Shift captures the current target and fires a completion event with its image, and does
        // nothing while there is no target. Escape fires a cancel event. Either ends the operation
        // and stops the mouse tracker.
        final Keyboard keyboard = Keyboard.createKeyboard();
        keyboard.addKeyListener(new KeyAdapter() {
            public final void keyPressed(KeyEvent event) {
                int keyCode = event.getKeyCode();
                if (keyCode == KeyEvent.VK_SHIFT) {
                    if (target != null) {
                        keyboard.removeKeyListener(this);
                        mouseTracker.stop();
                        ImageCapture capture = ImageCapture.create(new UIElementSource(target));
                        fireCaptureCompleteEvent(capture.takeSnapshot().getImage());
                    }
                } else if (keyCode == KeyEvent.VK_ESCAPE) {
                    keyboard.removeKeyListener(this);
                    mouseTracker.stop();
                    fireCaptureCancelEvent();
                }
            }
        });
    }

    /**
     * Written by the mouse tracker callback and read by the keyboard callback.
     */
    private UIElement hovered;
    private UIElement target;

    private WindowManager windowManager = WindowManager.getInstance();
}
