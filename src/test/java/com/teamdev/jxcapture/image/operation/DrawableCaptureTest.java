/*
 * Drives DrawableCapture with real Robot input over a blue frame at 200,150 sized 320x240.
 * Selection serves as both controller and painter: it records presses and keys into the Events
 * queue, and the test reads them in order. Setup shows the frame, waits, and then sets os.name to
 * a Windows name so the capture takes its Windows path; teardown restores it. Each test shows the
 * drawable area first and disposes it afterwards, showing the blue frame again if the test hid it.
 */
package com.teamdev.jxcapture.image.operation;

import com.teamdev.jxcapture.image.operation.controllers.SelectionController;
import com.teamdev.jxcapture.image.operation.painters.SelectionPainter;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import static org.junit.Assert.*;

/**
 * DrawableCapture on the Windows stand-ins with a caller's controller and painter: a press marks a
 * green square, Enter completes with that part of the background, Escape cancels.
 */
public class DrawableCaptureTest {
    private static String osName;
    private static Robot robot;
    private static JFrame blue;
    /**
     * A new queue for each test instance, so no event carries over between tests.
     */
    private final Events events = new Events();
    private final Selection selection = new Selection();
    /**
     * execute only shows the drawable area, so the tests drive the area directly.
     */
    private final DrawableCapture capture = new DrawableCapture(selection) {
        public void execute() {
            showDrawableArea();
        }
    };

    private final class Selection implements SelectionController, SelectionPainter {
        CompleteListener listener;
        BufferedImage background;
        /**
         * Volatile, so a press recorded on one thread is seen by paint and getSelectedArea on
         * another.
         */
        volatile Point mark;

        public SelectionPainter getSelectionPainter() {
            return this;
        }

        public void activate(CompleteListener listener) {
            this.listener = listener;
        }

        /**
         * Only presses are recorded and move the green square; any other mouse event returns
         * false.
         */
        public boolean onMouseAction(MouseEvent e) {
            if (e.getID() != MouseEvent.MOUSE_PRESSED) {
                return false;
            }
            events.add(e);
            mark = e.getPoint();
            return true;
        }

        /**
         * Each key press is recorded before Enter completes or Escape cancels, so the test reads
         * the key first. The method always returns false.
         */
        public boolean onKeyAction(KeyEvent e) {
            if (e.getID() == KeyEvent.KEY_PRESSED) {
                events.add(e);
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    listener.onComplete();
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    listener.onCancel();
                }
            }
            return false;
        }

        public void setBackgroundImage(BufferedImage image) {
            background = image;
        }

        public void paint(Graphics g) {
            if (mark != null) {
                g.setColor(Color.GREEN);
                g.fillRect(mark.x, mark.y, 20, 20);
            }
        }

        public void selectionEnd() {
            events.add("end");
        }

        public BufferedImage getSelectedArea() {
            // Needs a prior press: mark must be set, and the 20-pixel square must lie inside the
            // background.
            return background.getSubimage(mark.x, mark.y, 20, 20);
        }
    }

    @BeforeClass
    public static void showFrameAsWindows() throws Exception {
        robot = new Robot();
        com.sun.jna.Native.getLastError();
        SwingUtilities.invokeAndWait(() -> {
            blue = new JFrame();
            blue.getContentPane().setBackground(Color.BLUE);
            blue.setBounds(200, 150, 320, 240);
            blue.setVisible(true);
        });
        robot.waitForIdle();
        // Lets the frame finish painting before any test snapshots the screen.
        Thread.sleep(500);
        osName = System.getProperty("os.name");
        // Changed only after the frame is up, so the frame itself is built under the real OS name.
        System.setProperty("os.name", "Windows XP");
    }

    @AfterClass
    public static void restore() {
        System.setProperty("os.name", osName);
        blue.dispose();
    }

    @Before
    public void show() throws Exception {
        capture.addCaptureListener(events);
        capture.execute();
        robot.waitForIdle();
        Thread.sleep(500);
    }

    @After
    public void dispose() throws Exception {
        capture.dispose();
        // One test hides the frame; showing it again keeps it in the next test's snapshot.
        if (!blue.isVisible()) {
            blue.setVisible(true);
            robot.waitForIdle();
            Thread.sleep(300);
        }
    }

    private JFrame area() {
        // The window that holds the drawable area's component.
        return (JFrame) SwingUtilities.getWindowAncestor(capture.getDrawableArea().getComponent());
    }

    private Object press(int keyCode) throws InterruptedException {
        robot.keyPress(keyCode);
        robot.keyRelease(keyCode);
        // Returns the key event that onKeyAction recorded, waiting up to five seconds.
        return events.next();
    }

    private MouseEvent click(int x, int y) throws InterruptedException {
        robot.mouseMove(x, y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // The cast holds because Selection records only press events.
        return (MouseEvent) events.next();
    }

    @Test
    public void showsTheSnapshotAndForwardsInput() throws Exception {
        assertTrue(area().isUndecorated());
        // The area is an undecorated window the size of the screen.
        assertEquals(Toolkit.getDefaultToolkit().getScreenSize(), area().getSize());
        // with the blue frame hidden, only the snapshot shows it
        blue.setVisible(false);
        robot.waitForIdle();
        // Point 360,300 lies inside the hidden frame (x 200 to 520, y 150 to 390), so the blue on
        // screen and in the background both come from the snapshot.
        assertEquals(Color.BLUE, robot.getPixelColor(360, 300));
        assertEquals(Color.BLUE.getRGB(), selection.background.getRGB(360, 300));
        assertEquals(new Point(50, 60), click(50, 60).getPoint());
        robot.waitForIdle();
        // The click at 50,60 arrives at the same point because the area covers the screen, and
        // 55,65 lies inside the green square from 50,60 to 70,80.
        assertEquals(Color.GREEN, robot.getPixelColor(55, 65));
        assertEquals(KeyEvent.VK_A, ((KeyEvent) press(KeyEvent.VK_A)).getKeyCode());
    }

    @Test
    public void completeFiresTheSelectedArea() throws Exception {
        // The square from 300,250 to 320,270 lies wholly inside the blue frame.
        click(300, 250);
        press(KeyEvent.VK_ENTER);
        // press already took the Enter event, so selectionEnd's "end" comes next, then the image
        // from completion.
        assertEquals("end", events.next());
        BufferedImage selected = (BufferedImage) events.next();
        assertEquals(20, selected.getWidth());
        assertEquals(Color.BLUE.getRGB(), selected.getRGB(10, 10));
        robot.waitForIdle();
        // Completing disposes the area's window.
        assertFalse(area().isDisplayable());
    }

    @Test
    public void cancelFiresAndDisposes() throws Exception {
        press(KeyEvent.VK_ESCAPE);
        assertEquals("cancel", events.next());
        robot.waitForIdle();
        assertFalse(area().isDisplayable());
    }

    @Test
    public void disposeTwice() {
        JFrame area = area();
        capture.dispose();
        capture.dispose();
        // A second dispose raises nothing and leaves no drawable area.
        assertNull(capture.getDrawableArea());
        assertFalse(area.isDisplayable());
    }
}
