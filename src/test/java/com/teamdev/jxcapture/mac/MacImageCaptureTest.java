package com.teamdev.jxcapture.mac;

import com.teamdev.jxcapture.CompressionQuality;
import com.teamdev.jxcapture.ImageCapture;
import com.teamdev.jxcapture.InterpolationMode;
import com.teamdev.jxcapture.image.ImageFormat;
import com.teamdev.jxcapture.image.mac.MacOSImageCapture;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import static org.junit.Assert.*;

/**
 * Snapshots of the area (50, 50, 700, 500): the window-list path on Intel, the OpenGL path on
 * PowerPC. The stand-in cursor is a white square with a black edge, its hot spot at the top left.
 */
public class MacImageCaptureTest extends MacTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BufferedImage snapshot(boolean cursor, int mouseX) throws Exception {
        robot.mouseMove(mouseX, 300);
        robot.waitForIdle();
        ImageCapture capture = ImageCapture.create();
        assertTrue(capture instanceof MacOSImageCapture);
        capture.setIncludeCursor(cursor);
        capture.setCaptureArea(new Rectangle(50, 50, 700, 500));
        BufferedImage image = capture.takeSnapshot().getImage();
        assertEquals(700, image.getWidth());
        assertEquals(500, image.getHeight());
        // The red panel spans (400, 120) to (700, 310) on the screen.
        assertEquals(RED, rgb(image.getRGB(550, 150)));
        return image;
    }

    private static void assertCursorAt(BufferedImage image, int x, int y) {
        assertEquals(0x000000, rgb(image.getRGB(x, y)));
        assertEquals(0xFFFFFF, rgb(image.getRGB(x + 5, y + 5)));
    }

    @Test
    public void windowListWithNSCursorOnSnowLeopard() throws Exception {
        mac("10.6", "x86_64");
        assertCursorAt(snapshot(true, 600), 550, 250);
    }

    @Test
    public void windowListWithHelperCursorOnLeopard() throws Exception {
        mac("10.5", "x86_64");
        assertCursorAt(snapshot(true, 600), 550, 250);
    }

    @Test
    public void windowListWithoutCursor() throws Exception {
        mac("10.7", "x86_64");
        assertEquals(RED, rgb(snapshot(false, 600).getRGB(555, 255)));
    }

    @Test
    public void openGlOnPowerPC() throws Exception {
        mac("10.5", "ppc");
        int before = nativeObjects();
        snapshot(false, 600);
        int withoutCursor = nativeObjects() - before;
        assertCursorAt(snapshot(true, 600), 550, 250);
        // The helper's cursor image and the copy of its data are released: the cursor leaves no
        // more native objects behind than a capture without it.
        assertEquals(withoutCursor, nativeObjects() - before - withoutCursor);
    }

    /** The objects alive in the macOS stand-ins' handle table. */
    private static int nativeObjects() throws Exception {
        java.lang.reflect.Field objects = Class.forName("standin.CoreFoundation").getDeclaredField("objects");
        objects.setAccessible(true);
        return ((java.util.Map<?, ?>) objects.get(null)).size();
    }

    @Test
    public void openGlOnTwoDisplays() throws Exception {
        mac("10.4", "ppc");
        System.setProperty("standin.displays", "2");
        // The displays meet at x = 640; the area and the cursor lie across both.
        assertCursorAt(snapshot(true, 700), 650, 250);
    }

    @Test
    public void resizeSaveCopyRelease() throws Exception {
        mac("10.6", "x86_64");
        ImageCapture capture = ImageCapture.create();
        capture.setCaptureArea(new Rectangle(50, 50, 700, 500));
        capture.resize(new Dimension(350, 250), InterpolationMode.NearestNeighbor);
        assertEquals(350, capture.getImage().getWidth());
        File png = folder.newFile("shot.png");
        assertTrue(capture.save(png, ImageFormat.PNG));
        assertEquals(RED, rgb(ImageIO.read(png).getRGB(275, 75)));
        File jpeg = folder.newFile("shot.jpg");
        assertTrue(capture.save(jpeg, ImageFormat.JPEG, new CompressionQuality(50)));
        assertEquals(250, ImageIO.read(jpeg).getHeight());
        File tiff = folder.newFile("shot.tiff");
        assertTrue(capture.save(tiff, ImageFormat.TIFF));
        BufferedImage read = ImageIO.read(tiff);
        assertEquals(new Dimension(350, 250), new Dimension(read.getWidth(), read.getHeight()));
        assertEquals(RED, rgb(read.getRGB(275, 75)));
        capture.copyToClipboard();
        BufferedImage copied = (BufferedImage) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
        assertEquals(350, copied.getWidth());
        capture.release();
        assertEquals(700, capture.getImage().getWidth());
    }

    @Test
    public void unsupportedVersionsRefused() {
        // Mountain Lion is unknown; Tiger is served only on PowerPC.
        for (String version : new String[]{"10.8", "10.4"}) {
            mac(version, "x86_64");
            try {
                ImageCapture.create().takeSnapshot();
                fail(version);
            } catch (RuntimeException e) {
                assertTrue(e.getCause() instanceof UnsupportedOperationException);
            }
        }
    }
}
