/*
 * Checks the AppKit message loop. Work handed to it runs on its own thread, later work runs too, a
 * failure inside is thrown again to the caller, and a disposed loop refuses work. The last test
 * checks the Mac window manager's primary screen and full screen with two displays side by side.
 */
package com.teamdev.jxcapture.mac;

import com.teamdev.jxcapture.PrimaryScreen;
import com.teamdev.jxdesktop.WindowManager;
import com.teamdev.jxdesktop.macosx.MacWindowManager;
import com.teamdev.jxdesktop.macosx.util.AwtMacMessageLoop;
import org.junit.Test;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/**
 * The AppKit message loop, and the screens of the Mac window manager.
 */
public class MacMessageLoopTest extends MacTestBase {
    @Test
    public void runsOnAppKitThread() throws Exception {
        mac("10.7", "x86_64");
        final AwtMacMessageLoop loop = new AwtMacMessageLoop();
        // A one-element array lets the anonymous Runnable hand its result back.
        final boolean[] onAppKit = new boolean[1];
        loop.invokeAndWait(new Runnable() {
            public void run() {
                onAppKit[0] = loop.isEventDispatchThread();
            }
        });
        assertTrue(onAppKit[0]);
        // The test thread itself must not count as the loop's thread.
        assertFalse(loop.isEventDispatchThread());
        final CountDownLatch later = new CountDownLatch(1);
        loop.invokeLater(new Runnable() {
            public void run() {
                later.countDown();
            }
        });
        assertTrue(later.await(5, TimeUnit.SECONDS));
        loop.dispose();
        assertTrue(loop.isDisposed());
    }

    /**
     * The timeout fails the test instead of letting it hang if the exception never comes back.
     */
    @Test(timeout = 10000)
    public void failureReachesCaller() {
        mac("10.7", "x86_64");
        AwtMacMessageLoop loop = new AwtMacMessageLoop();
        try {
            loop.invokeAndWait(new Runnable() {
                public void run() {
                    throw new IllegalStateException("on AppKit");
                }
            });
            fail();
        } catch (IllegalStateException e) {
            assertEquals("on AppKit", e.getMessage());
        } finally {
            // Disposing in finally stops the loop even when an assertion fails.
            loop.dispose();
        }
    }

    @Test(expected = IllegalStateException.class)
    public void disposedLoopRefuses() {
        mac("10.7", "x86_64");
        AwtMacMessageLoop loop = new AwtMacMessageLoop();
        loop.dispose();
        // invokeAndWait on a disposed loop must throw IllegalStateException.
        loop.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    @Test
    public void primaryAndFullScreen() {
        mac("10.6", "x86_64");
        System.setProperty("standin.displays", "2");
        WindowManager manager = WindowManager.getInstance();
        assertTrue(manager instanceof MacWindowManager);
        assertTrue(manager.getDesktopWindow() instanceof PrimaryScreen);
        // The stand-in splits the screen into two displays side by side.
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // The primary screen is the left half: on a 1280 by 1024 screen that is (0, 0, 640, 1024).
        assertEquals(new Rectangle(0, 0, screen.width / 2, screen.height), manager.getDesktopWindow().getBounds());
        assertEquals(new Rectangle(screen), manager.getFullScreen().getBounds());
    }
}
