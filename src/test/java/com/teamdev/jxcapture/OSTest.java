/*
 * Checks OS.detect against faked os.* system properties and puts the saved values back after each
 * test.
 */
package com.teamdev.jxcapture;

import com.teamdev.jxdesktop.OS;
import org.junit.After;
import org.junit.Test;

import java.util.Properties;

import static org.junit.Assert.*;

public class OSTest {
    /**
     * Copied when the instance is built, before any test changes the properties.
     */
    private final Properties saved = (Properties) System.getProperties().clone();

    @After
    public void restore() {
        for (String key : new String[]{"os.name", "os.version", "os.arch"}) {
            System.setProperty(key, saved.getProperty(key));
        }
    }

    @Test
    public void detectsTheMacReleaseByMajorAndMinorVersionOnly() {
        System.setProperty("os.name", "Mac OS X");
        // Only 10.6 decides the release; the trailing 8 is ignored.
        System.setProperty("os.version", "10.6.8");
        System.setProperty("os.arch", "ppc");

        final OS os = OS.detect();

        assertEquals(OS.MacOSX.SnowLeopard, os);
        assertFalse(OS.MacOSX.Lion.equals(os));
        assertEquals(OS.Architecture.ppc, os.getArchitecture());
    }

    @Test
    public void windowsHasNoVideoCaptureModule() {
        System.setProperty("os.name", "Windows 7");
        System.setProperty("os.version", "6.1");

        assertTrue(OS.detect() instanceof OS.Windows);
        // Once Windows is detected, VideoCapture offers no formats.
        assertTrue(VideoCapture.getAvailableFormats().isEmpty());
    }
}
