/*
 * Drives ObjectCapture with real Robot input over a red frame at x 100 and a blue one at x 600,
 * both 300x200 at y 200. Clicking a frame's centre focuses it and places the pointer. Shift should
 * deliver one image of the element under the pointer, and Escape should cancel. Tests also wait
 * for the "Mouse tracker" thread to end. Setup switches os.name to a Windows name after the frames
 * are shown, and the last test checks that Mac and Linux names are refused.
 */
package com.teamdev.jxcapture.image.operation;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.Color;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.TimeUnit;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import static org.junit.Assert.*;

/**
 * ObjectCapture on the Windows stand-ins over a red and a blue frame; the keys reach the keyboard
 * hook through this JVM's focused frame.
 */
public class ObjectCaptureTest {
    private static String osName;
    private static Robot robot;
    private static JFrame red;
    private static JFrame blue;
    /**
     * Built for each test, so every test gets a fresh operation.
     */
    private final ObjectCapture capture = new ObjectCapture();
    private final Events events = new Events();

    @BeforeClass
    public static void showFramesAsWindows() throws Exception {
        robot = new Robot();
        com.sun.jna.Native.getLastError();
        // MouseEvent's class initializer takes the AWT lock: run it before the mouse tracker's thread
        // can, while the toolkit thread, holding that lock, waits for the class to deliver a crossing event
        Class.forName("java.awt.event.MouseEvent");
        SwingUtilities.invokeAndWait(() -> {
            red = frame(Color.RED, 100);
            blue = frame(Color.BLUE, 600);
        });
        robot.waitForIdle();
        Thread.sleep(500);
        osName = System.getProperty("os.name");
        System.setProperty("os.name", "Windows XP");
    }

    private static JFrame frame(Color color, int x) {
        JFrame frame = new JFrame();
        frame.getContentPane().setBackground(color);
        frame.setBounds(x, 200, 300, 200);
        frame.setVisible(true);
        return frame;
    }

    @AfterClass
    public static void restore() {
        System.setProperty("os.name", osName);
        red.dispose();
        blue.dispose();
    }

    /** Clicks the frame into focus at its centre and gives the tracker time to see the pointer. */
    private static void point(JFrame frame) throws InterruptedException {
        // 150,100 is the centre of a 300x200 frame.
        robot.mouseMove(frame.getX() + 150, frame.getY() + 100);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
        // Gives the tracker time to see the pointer at its new place.
        Thread.sleep(400);
    }

    private static void press(int keyCode) {
        robot.keyPress(keyCode);
        robot.keyRelease(keyCode);
    }

    private void execute() throws InterruptedException {
        capture.addCaptureListener(events);
        capture.execute();
        // "start" must be the first thing the operation reports.
        assertEquals("start", events.next());
    }

    @Test
    public void shiftCapturesTheElementUnderThePointerOnce() throws Exception {
        execute();
        point(red);
        point(blue);
        press(KeyEvent.VK_SHIFT);
        BufferedImage image = (BufferedImage) events.next();
        // The image has the blue frame's size, and its centre pixel is pure blue once alpha is
        // masked off.
        assertEquals(blue.getSize(), new java.awt.Dimension(image.getWidth(), image.getHeight()));
        assertEquals(0x0000FF, image.getRGB(150, 100) & 0xFFFFFF);
        press(KeyEvent.VK_SHIFT);
        // A second Shift brings nothing within one second: the operation ended after its first
        // capture.
        assertNull(events.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void shiftCapturesTheOnlyElementEverPointedAt() throws Exception {
        // The pointer rests on red before the operation starts and never moves afterwards.
        point(red);
        execute();
        Thread.sleep(400);
        press(KeyEvent.VK_SHIFT);
        BufferedImage image = (BufferedImage) events.next();
        assertNotNull(image);
        assertEquals(0xFF0000, image.getRGB(150, 100) & 0xFFFFFF);
        assertTrackerStopped();
    }

    @Test
    public void escapeCancels() throws Exception {
        execute();
        point(red);
        press(KeyEvent.VK_ESCAPE);
        assertEquals("cancel", events.next());
        assertTrackerStopped();
    }

    /** The operation's end stops the mouse tracker's thread. */
    private static void assertTrackerStopped() throws InterruptedException {
        boolean running = true;
        // Checks up to 20 times, 100 ms apart, until no thread named "Mouse tracker" remains.
        for (int i = 0; i < 20 && running; i++) {
            Thread.sleep(100);
            running = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                running |= thread.getName().equals("Mouse tracker");
            }
        }
        assertFalse(running);
    }

    @Test
    public void macAndLinuxAreRefused() {
        capture.addCaptureListener(events);
        try {
            System.setProperty("os.name", "Mac OS X");
            try {
                // On Mac the operation throws IllegalStateException before telling any listener.
                capture.execute();
                fail();
            } catch (IllegalStateException e) {
                assertTrue(events.isEmpty());
            }
            System.setProperty("os.name", "Linux");
            try {
                // On Linux, "start" is reported first and then the unsupported-OS exception is
                // thrown.
                capture.execute();
                fail();
            } catch (RuntimeException e) {
                assertEquals("Unsupported operating system.", e.getMessage());
                assertEquals("start", events.poll());
            }
        } finally {
            // Switches back to the Windows name so later tests in the class still run as Windows.
            System.setProperty("os.name", "Windows XP");
        }
    }
}
