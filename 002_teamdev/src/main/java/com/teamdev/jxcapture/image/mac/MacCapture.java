package com.teamdev.jxcapture.image.mac;

import com.jniwrapper.Function;
import com.jniwrapper.Library;
import com.teamdev.jxcapture.bq;
import com.teamdev.jxdesktop.OS;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for Mac screen captures. Instances come from create, which picks the implementation from
 * the OS version and the CPU architecture.
 */
abstract class MacCapture {
    
    Logger logger = LoggerFactory.getLogger("JxCapture");

    static Library library = new Library("jxcapture.dylib");

    /**
     * Returns coordinates of current mouse cursor.
     * @return mouse point.
     */
    static bq getMousePoint() {
        // The native getMousePoint call fills this object in place.
        bq point = new bq();
        Function getMousePoint = library.getFunction("getMousePoint");
        getMousePoint.invoke(point);
        return point;
    }

    abstract BufferedImage grabImage();

    public abstract BufferedImage capture();

    final class Offset {

        private Offset(int x, int y) {
            this.x = x;
            this.y = y;
        }

        /**
         * The int casts truncate toward zero, so (3.7, -2.5) becomes (3, -2).
         */
        Offset(double x, double y) {
            this((int) x, (int) y);
        }

        final int x() {
            return x;
        }

        final int y() {
            return y;
        }

        private int x;

        private int y;
    }

    /**
     * Leopard, Snow Leopard or Lion on a non-PPC CPU get one implementation, and Tiger or later on
     * PPC get the other. Anything else, including Tiger on a non-PPC CPU, throws
     * UnsupportedOperationException. The flip argument replaces the default enabled value of true.
     */
    public static MacCapture create(Rectangle bounds, boolean flip) {
        MacCapture capture;
        final OS os = OS.detect();
        final boolean afterTiger = os.equals(OS.MacOSX.Leopard)
                || os.equals(OS.MacOSX.SnowLeopard)
                || os.equals(OS.MacOSX.Lion);

        if (afterTiger && os.getArchitecture() != OS.Architecture.ppc) {            
            capture = new d(bounds);
        } else if ((os.equals(OS.MacOSX.Tiger) || afterTiger) && os.getArchitecture() == OS.Architecture.ppc) {
            capture = new b(bounds);
        } else {
            throw new UnsupportedOperationException("Supports only Mac OS X 10.4.+");
        }

        capture.enabled = flip;

        return capture;
    }

    private boolean enabled = true;

    final boolean isEnabled() {
        return enabled;
    }
}
