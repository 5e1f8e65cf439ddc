/*
 * Builds a screen capturer for a rectangle on Mac OS X and holds what its two implementations
 * share. create picks WindowListCapture on Leopard, Snow Leopard or Lion when the machine isn't
 * PPC, and OpenGlCapture on PPC machines running Tiger through Lion; any other case throws. It
 * then sets the cursor flag, which the subclasses read through getDrawCursor. The static native
 * library also provides the pointer position that subclasses read before capturing.
 */
package com.teamdev.jxcapture.image.mac;

import com.jniwrapper.Function;
import com.jniwrapper.Library;
import com.teamdev.jxcapture.CGPoint;
import com.teamdev.jxdesktop.OS;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class for taking images for Mac OS X platform
 */
abstract class MacScreenCapture {

    /**
     * Subclasses log through it; WindowListCapture logs failures to load the cursor image.
     */
    Logger logger = LoggerFactory.getLogger("JxCapture");

    /**
     * Static, so the helper library is opened once with the class and shared by every instance.
     */
    static Library library = new Library("jxcapture.dylib");

    private boolean drawCursor = true;

    /**
     * Creates the capture implementation for the current OS.
     *
     * @return the capture implementation for the context of the current OS
     */
    public static MacScreenCapture create(Rectangle bounds, boolean drawCursor) {
        MacScreenCapture capture;

        // Traced cases: Lion on Intel gives WindowListCapture; Leopard or Tiger on PPC gives
        // OpenGlCapture; Tiger on Intel throws.
        final OS os = OS.detect();

        boolean hideScreenSolution = os.equals(OS.MacOSX.Leopard) ||
                os.equals(OS.MacOSX.SnowLeopard) ||
                os.equals(OS.MacOSX.Lion);

        if (hideScreenSolution && os.getArchitecture() != OS.Architecture.ppc) {
            capture = new WindowListCapture(bounds);
        } else {
            if (!os.equals(OS.MacOSX.Tiger) && !hideScreenSolution
                    || os.getArchitecture() != OS.Architecture.ppc) {
                throw new UnsupportedOperationException("Supports only Mac OS X 10.4.+");
            }
            capture = new OpenGlCapture(bounds);
        }
        // Set after construction, so the default of true only holds for instances not made through
        // create.
        capture.drawCursor = drawCursor;
        return capture;
    }

    public abstract BufferedImage capture();

    abstract BufferedImage captureMouseCursor();

    final boolean getDrawCursor() {
        return drawCursor;
    }

    /**
     * The native helper fills the empty CGPoint in place with the pointer's current position.
     */
    static CGPoint currentMousePoint() {
        CGPoint mousePoint = new CGPoint();
        final Function fun = library.getFunction("getMousePoint");
        fun.invoke(mousePoint);
        return mousePoint;
    }

    final class CursorOffset {
        private int x;
        private int y;

        /**
         * The cast truncates toward zero, so (12.7, -3.5) becomes (12, -3).
         */
        CursorOffset(double x, double y) {
            this((int) x, (int) y);
        }

        private CursorOffset(int x, int y) {
            this.x = x;
            this.y = y;
        }

        final int getX() {
            return x;
        }

        final int getY() {
            return y;
        }
    }
}
