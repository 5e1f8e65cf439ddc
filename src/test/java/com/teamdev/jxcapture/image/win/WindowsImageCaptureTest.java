/*
 * Checks the Windows image capture and window manager against a live blue Swing frame while
 * os.name reads as Windows. Class setup shows the frame and waits for it to paint before it swaps
 * os.name, and class teardown restores os.name and disposes the frame. Tests derive pixel
 * positions from the frame's bounds through center(). They then sample captured images with rgb(),
 * which drops alpha so colours compare against BLUE. Snapshots are taken of the desktop, the full
 * screen, fixed areas, a window and a video source, and are also resized, saved, copied to the
 * clipboard and released.
 */
package com.teamdev.jxcapture.image.win;

import com.jniwrapper.Bool;
import com.jniwrapper.Pointer;
import com.teamdev.jxcapture.CaptureArea;
import com.teamdev.jxcapture.CompressionQuality;
import com.teamdev.jxcapture.IconHelper;
import com.teamdev.jxcapture.ImageCapture;
import com.teamdev.jxcapture.InterpolationMode;
import com.teamdev.jxcapture.image.ImageFormat;
import com.teamdev.jxcapture.video.FullScreen;
import com.teamdev.jxcapture.video.VideoSource;
import com.teamdev.jxcapture.video.WindowSource;
import com.teamdev.jxdesktop.WindowManager;
import com.teamdev.jxdesktop.ui.Window;
import com.teamdev.jxdesktop.win32.CursorInfo;
import com.teamdev.jxdesktop.win32.Win32WindowManager;
import com.teamdev.jxdesktop.win32.ui.User32;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import static org.junit.Assert.*;

/**
 * The Windows jobs on the Windows stand-ins: os.name says Windows for this class; a blue frame is
 * on an X display (Xvfb with openbox).
 */
public class WindowsImageCaptureTest {
    /**
     * Compared against pixels after rgb() has masked off alpha, so only the red, green and blue
     * bytes count.
     */
    private static final int BLUE = 0x0000FF;
    /**
     * Holds the real os.name so restore() can put it back once every test of the class has run.
     */
    private static String osName;
    private static JFrame frame;
    private static Robot robot;

    /**
     * Gives each test a fresh directory for the files it saves, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void showFrameAsWindows() throws Exception {
        robot = new Robot();
        // Calling into JNA here runs its class setup while os.name still holds the real system
        // name; the override comes only at the end of this method.
        com.sun.jna.Native.getLastError();
        // The frame is built and shown on the event thread, and invokeAndWait keeps setup from
        // going on before it exists.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame = new JFrame("Windows capture test");
                frame.setContentPane(new JPanel());
                frame.getContentPane().setBackground(Color.BLUE);
                frame.setBounds(200, 150, 320, 240);
                frame.setVisible(true);
            }
        });
        // Draining the event queue and then waiting half a second gives the frame time to paint
        // blue before any snapshot.
        robot.waitForIdle();
        Thread.sleep(500);
        osName = System.getProperty("os.name");
        // From here on the factories are expected to pick their Windows classes, as
        // desktopSnapshot and windowManager assert.
        System.setProperty("os.name", "Windows 7");
    }

    @AfterClass
    public static void restore() {
        System.setProperty("os.name", osName);
        frame.dispose();
    }

    private static Point center() {
        Rectangle bounds = frame.getBounds();
        // Truncates the centre to whole pixels: for bounds (200, 150, 320, 240) this gives (360,
        // 270), the point most tests sample.
        return new Point((int) bounds.getCenterX(), (int) bounds.getCenterY());
    }

    private static int rgb(BufferedImage image, Point p) {
        // Drops the alpha byte, so an opaque blue pixel 0xFF0000FF compares equal to BLUE.
        return image.getRGB(p.x, p.y) & 0xFFFFFF;
    }

    private static Window windowAt(Point point) {
        return (Window) WindowManager.getInstance().getWindowAtPoint(point);
    }

    private static Window frameWindow() {
        return windowAt(center());
    }

    @Test
    public void desktopSnapshot() {
        ImageCapture capture = ImageCapture.create();
        assertTrue(capture instanceof WindowsImageCapture);
        BufferedImage image = capture.takeSnapshot().getImage();
        // The desktop image must be exactly the screen size, so screen coordinates such as
        // center() index straight into it.
        assertEquals(Toolkit.getDefaultToolkit().getScreenSize(), new Dimension(image.getWidth(), image.getHeight()));
        assertEquals(BLUE, rgb(image, center()));
    }

    @Test
    public void fullScreenSnapshot() {
        BufferedImage image = ImageCapture.create(new FullScreen()).takeSnapshot().getImage();
        assertEquals(Toolkit.getDefaultToolkit().getScreenSize(), new Dimension(image.getWidth(), image.getHeight()));
        assertEquals(BLUE, rgb(image, center()));
    }

    @Test
    public void captureAreaSnapshot() {
        Point c = center();
        // The area starts 5 pixels left of and above the frame centre, so image pixel (5, 5) is
        // the centre itself; with no takeSnapshot first, the test expects getImage to capture on
        // demand.
        BufferedImage image = ImageCapture.create(new CaptureArea.Rect(c.x - 5, c.y - 5, 31, 17)).getImage();
        assertEquals(31, image.getWidth());
        assertEquals(17, image.getHeight());
        assertEquals(BLUE, rgb(image, new Point(5, 5)));
    }

    @Test
    public void windowSnapshot() {
        // Finds the frame's native window by the point at its centre, not by a handle.
        Window window = frameWindow();
        assertEquals("Windows capture test", window.getTitle());
        BufferedImage image = ImageCapture.create(new WindowSource(window)).takeSnapshot().getImage();
        // A window snapshot covers just that window, so its size matches the frame's outer size,
        // decorations included.
        assertEquals(frame.getSize(), new Dimension(image.getWidth(), image.getHeight()));
        assertEquals(BLUE, rgb(image, new Point(image.getWidth() / 2, image.getHeight() / 2)));
    }

    @Test
    public void captureDeviceSnapshot() {
        // Takes the first listed video source; the test needs at least one, or get(0) throws.
        VideoSource device = VideoSource.getAvailable().get(0);
        ImageCapture capture = ImageCapture.create(device);
        // The area is in the device's own picture, so image pixel (10, 10) is device pixel (50,
        // 110).
        capture.setCaptureArea(new Rectangle(40, 100, 81, 20));
        BufferedImage image = capture.takeSnapshot().getImage();
        assertEquals(81, image.getWidth());
        // the test pattern's second bar is yellow
        assertEquals(0xFFFF00, rgb(image, new Point(10, 10)));
        device.deactivate();
    }

    @Test
    public void snapshotWithCursor() throws Exception {
        // The pointer sits at the frame centre, so once the cursor is drawn it covers the pixel
        // sampled below.
        robot.mouseMove(center().x, center().y);
        robot.waitForIdle();
        ImageCapture capture = ImageCapture.create(new WindowSource(frameWindow()));
        // Converts the screen centre to window coordinates: (360 - 200, 270 - 150) = (160, 120).
        Point inWindow = new Point(center().x - frame.getX(), center().y - frame.getY());
        assertEquals(BLUE, rgb(capture.takeSnapshot().getImage(), inWindow));
        capture.setIncludeCursor(true);
        // The same capture object, with the flag on, must now draw the cursor over that pixel.
        assertNotEquals(BLUE, rgb(capture.takeSnapshot().getImage(), inWindow));
    }

    @Test
    public void resize() {
        ImageCapture capture = ImageCapture.create(new CaptureArea.Rect(frame.getX() + 20, frame.getY() + 60, 200, 100));
        Dimension size = new Dimension(77, 33);
        capture.resize(size, InterpolationMode.HighQualityBicubic);
        // the capture keeps its own copy of the size
        size.setSize(1, 1);
        BufferedImage image = capture.getImage();
        assertEquals(77, image.getWidth());
        assertEquals(33, image.getHeight());
        // (38, 16) is the middle of the 77 by 33 result; it scales back to about (100, 50) of the
        // area at (220, 210), screen point (320, 260), inside the blue frame.
        assertEquals(BLUE, rgb(image, new Point(38, 16)));
    }

    @Test
    public void saveInEachFormat() throws Exception {
        Point c = center();
        // A 101 by 80 area centred on the frame, so every pixel in it is blue.
        ImageCapture capture = ImageCapture.create(new CaptureArea.Rect(c.x - 50, c.y - 40, 101, 80));
        for (ImageFormat format : ImageFormat.values()) {
            // Names each file by the format's id; newFile throws if the name is taken, so ids must
            // differ.
            File file = folder.newFile("capture." + format.getId());
            assertTrue(format.toString(), capture.save(file, format));
            // Each saved format must be one ImageIO can read back, or read returns null and the
            // width check throws.
            BufferedImage image = ImageIO.read(file);
            assertEquals(format.toString(), 101, image.getWidth());
            assertEquals(format.toString(), 80, image.getHeight());
        }
        File low = folder.newFile("low.jpeg");
        File best = folder.newFile("best.jpeg");
        // Quality 5 against the best setting: the low-quality JPEG must come out smaller on disk.
        capture.save(low, ImageFormat.JPEG, new CompressionQuality(5));
        capture.save(best, ImageFormat.JPEG, CompressionQuality.BEST);
        assertTrue(low.length() < best.length());
    }

    @Test
    public void copyToClipboard() throws Exception {
        // The area (210, 190, 64, 48) lies in the frame, and (32, 24) is its centre.
        ImageCapture capture = ImageCapture.create(new CaptureArea.Rect(frame.getX() + 10, frame.getY() + 40, 64, 48));
        capture.copyToClipboard();
        BufferedImage copied = (BufferedImage) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
        assertEquals(64, copied.getWidth());
        assertEquals(BLUE, rgb(copied, new Point(32, 24)));
        // Copying to the clipboard must leave the capture's own image intact.
        assertEquals(BLUE, rgb(capture.getImage(), new Point(32, 24)));
    }

    @Test
    public void releaseDropsTheSnapshot() throws Exception {
        // takeSnapshot fixes the image now, before the background turns green.
        ImageCapture capture = ImageCapture.create(new CaptureArea.Rect(center().x, center().y, 10, 10)).takeSnapshot();
        try {
            frame.getContentPane().setBackground(Color.GREEN);
            robot.waitForIdle();
            Thread.sleep(300);
            assertEquals(BLUE, rgb(capture.getImage(), new Point(5, 5)));
            // After release the capture holds no image, so getImage captures again and now sees
            // green.
            capture.release();
            assertEquals(0x00FF00, rgb(capture.getImage(), new Point(5, 5)));
        } finally {
            frame.getContentPane().setBackground(Color.BLUE);
            robot.waitForIdle();
            Thread.sleep(300);
        }
    }

    @Test
    public void cursorIconToBufferedImage() {
        CursorInfo info = new CursorInfo();
        // Calls GetCursorInfo straight through User32 to fill info for the current cursor.
        User32.getInstance().getFunction("GetCursorInfo").invoke(new Bool(), new Pointer(info));
        // IconHelper turns the cursor handle into an image; the test expects it 32 pixels wide,
        // opaque at the top-left and fully transparent at the bottom-right.
        BufferedImage icon = new IconHelper(info.getCursor().getValue()).toBufferedImage();
        assertEquals(32, icon.getWidth());
        // The unsigned shift by 24 keeps only the alpha byte.
        assertEquals(0xFF, icon.getRGB(0, 0) >>> 24);
        assertEquals(0, icon.getRGB(31, 31) >>> 24);
    }

    @Test
    public void windowManager() {
        WindowManager manager = WindowManager.getInstance();
        assertTrue(manager instanceof Win32WindowManager);
        assertEquals(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()), manager.getFullScreen().getBounds());
        assertEquals(Toolkit.getDefaultToolkit().getScreenSize(), manager.getDesktopWindow().getSize());
        Window window = frameWindow();
        assertEquals(frame.getBounds(), window.getBounds());
        assertTrue(manager.getAllWindows().contains(window));
        assertTrue(manager.getVisibleWindows().contains(window));
        // (180, 130) lies 20 pixels above and left of the frame, outside it, so the desktop window
        // is expected there.
        assertEquals(manager.getDesktopWindow(), manager.getWindowAtPoint(new Point(frame.getX() - 20, frame.getY() - 20)));
    }

    @Test
    public void invalidWindowHandle() throws Exception {
        final JFrame gone = new JFrame("Gone");
        gone.setBounds(700, 500, 100, 100);
        gone.setVisible(true);
        robot.waitForIdle();
        Thread.sleep(300);
        // A second frame centred on (750, 550) is looked up by that point, then disposed before
        // the snapshot, so the capture holds a window that no longer exists.
        ImageCapture capture = ImageCapture.create(new WindowSource(windowAt(new Point(750, 550))));
        gone.dispose();
        try {
            capture.takeSnapshot();
            fail();
        } catch (RuntimeException e) {
            // The failure arrives wrapped, with the window error as its cause.
            assertEquals("The specified window handle is invalid", e.getCause().getMessage());
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void saveWithoutFile() throws Exception {
        ImageCapture.create().save(null, ImageFormat.PNG);
    }

    @Test(expected = IllegalArgumentException.class)
    public void saveWithoutFormat() throws Exception {
        ImageCapture.create().save(folder.newFile("x"), null);
    }

    @Test
    public void failedGdiPlusStatus() throws Exception {
        try {
            // The missing subdirectory is never created, so writing fails and save throws with the
            // failed status.
            ImageCapture.create().save(new File(folder.getRoot(), "missing/capture.png"), ImageFormat.PNG);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Failed status: Win32Error", e.getMessage());
        }
    }
}
