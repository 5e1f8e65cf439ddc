/*
 * Records a 160x120 screen area to MP4 for about a second and then decodes the file with JCodec to
 * check that it plays, for both a 10.6 and a 10.7 Mac setup, checking each time which VideoCapture
 * class and codec list the factory gives. It also checks that start fails when the target is a
 * non-empty directory or the video source is of an unsupported kind. Every test follows the order
 * in record and assertStartFails: capture area, then encoding parameters, then start, and for
 * recordings a one-second wait and then stop.
 */
package com.teamdev.jxcapture.mac;

import com.teamdev.jxcapture.Codec;
import com.teamdev.jxcapture.EncodingParameters;
import com.teamdev.jxcapture.VideoCapture;
import com.teamdev.jxcapture.video.VideoFormat;
import com.teamdev.jxcapture.video.VideoSource;
import com.teamdev.jxcapture.video.WindowSource;
import com.teamdev.jxcapture.video.mac.LionVideoCapture;
import com.teamdev.jxcapture.video.mac.SnowLeopardVideoCapture;
import com.teamdev.jxdesktop.ui.Window;
import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.AWTUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

import static org.junit.Assert.*;

/**
 * Recording 160 x 120 pixels at (400, 120) on the screen, inside the red panel, for a second at 10
 * frames per second.
 */
public class MacVideoCaptureTest extends MacTestBase {
    /**
     * Gives each test its own directory, which is deleted after the test, so the files of
     * different tests never meet.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The one-second sleep between start and stop is the whole recording. At the rate the class
     * comment gives, that is about ten frames, and assertPlayable needs at least five.
     */
    private static void record(VideoCapture capture, File file, int x, int y) throws Exception {
        capture.setCaptureArea(new Rectangle(x, y, 160, 120));
        capture.setEncodingParameters(new EncodingParameters(file));
        capture.start();
        Thread.sleep(1000);
        capture.stop();
    }

    /**
     * Reads frames with getNativeFrame until it returns null and converts only the first one to a
     * BufferedImage for the pixel checks.
     */
    private static void assertPlayable(File file) throws Exception {
        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(file));
        int frames = 0;
        Picture picture;
        BufferedImage first = null;
        while ((picture = grab.getNativeFrame()) != null) {
            first = first == null ? AWTUtil.toBufferedImage(picture) : first;
            frames++;
        }
        // This assertion runs before first is used, so first is never null below it: a file with
        // no frames fails here.
        assertTrue("frames " + frames, frames >= 5);
        assertEquals(160, first.getWidth());
        // (80, 60) is the centre of the 160x120 frame.
        int red = first.getRGB(80, 60);
        // Splits the ARGB pixel into its red (bits 16 to 23), green (8 to 15) and blue (0 to 7)
        // channels, and the message shows the pixel in hex. For example, 0xFFFF0000 gives 255, 0
        // and 0 and passes.
        assertTrue(Integer.toHexString(red), (red >> 16 & 0xFF) > 200 && (red >> 8 & 0xFF) < 60 && (red & 0xFF) < 60);
    }

    @Test
    public void snowLeopardRecordsFile() throws Exception {
        // With mac set to 10.6 on x86_64, the factory has to return the Snow Leopard
        // implementation.
        mac("10.6", "x86_64");
        VideoCapture capture = VideoCapture.create(VideoFormat.MP4);
        assertTrue(capture instanceof SnowLeopardVideoCapture);
        // Compares the codec names in the order getVideoCodecs returns them.
        assertEquals("[H.264, MPEG-4]", names(capture));
        File file = new File(folder.getRoot(), "snow.mp4");
        record(capture, file, 400, 120);
        assertPlayable(file);
    }

    @Test
    public void lionRecordsWindowOverTargetFile() throws Exception {
        mac("10.7", "x86_64");
        VideoCapture capture = VideoCapture.create(VideoFormat.MP4);
        assertTrue(capture instanceof LionVideoCapture);
        assertEquals("[H.264, JPEG]", names(capture));
        // The area is relative to the window, whose frame starts at (100, 100).
        capture.setVideoSource(new WindowSource(new Window() {
            // Window adapter that passes title, bounds and size straight through to frame.
            public String getTitle() {
                return frame.getTitle();
            }

            public Rectangle getBounds() {
                return frame.getBounds();
            }

            public Dimension getSize() {
                return frame.getSize();
            }

            // Does nothing when asked to update, so the bounds always come from frame.
            public void update() {
            }
        }));
        // newFile creates the empty file right away, so this recording has to replace a file that
        // already exists.
        File file = folder.newFile("lion.mp4");
        // (300, 20) inside a window whose frame starts at (100, 100) is the screen point (400,
        // 120), the same spot the Snow Leopard test records directly.
        record(capture, file, 300, 20);
        assertPlayable(file);
    }

    /**
     * Puts "[" before the first name and ", " before each later one, then closes with "]". For
     * example, H.264 and JPEG give "[H.264, JPEG]".
     */
    private static String names(VideoCapture capture) {
        StringBuilder names = new StringBuilder();
        for (Codec codec : capture.getVideoCodecs()) {
            names.append(names.length() == 0 ? "[" : ", ").append(codec.getName());
        }
        return names.append(']').toString();
    }

    @Test
    public void lionRefusesTargetItCannotDelete() throws Exception {
        mac("10.7", "x86_64");
        // newFolder makes the target path a directory, and the file created inside it keeps that
        // directory from being empty. Start is expected to report "target is corrupted".
        File target = folder.newFolder("busy.mp4");
        new File(target, "content").createNewFile();
        assertStartFails(VideoCapture.create(VideoFormat.MP4), target, "target is corrupted");
    }

    @Test
    public void lionRefusesUnsupportedSource() throws Exception {
        mac("10.7", "x86_64");
        VideoCapture capture = VideoCapture.create(VideoFormat.MP4);
        // An anonymous VideoSource that is neither a window nor the full screen. Its instance
        // initializer gives it a 64x64 size.
        capture.setVideoSource(new VideoSource() {
            {
                setSize(new Dimension(64, 64));
            }
        });
        assertStartFails(capture, new File(folder.getRoot(), "source.mp4"), "Unsupported source");
    }

    /**
     * fail() throws an AssertionError, which is not a RuntimeException, so it escapes the catch
     * and fails the test when start does not throw.
     */
    private static void assertStartFails(VideoCapture capture, File file, String reason) {
        try {
            capture.setEncodingParameters(new EncodingParameters(file));
            capture.start();
            fail();
        } catch (RuntimeException e) {
            // The failure has to arrive wrapped, with an IllegalStateException as its cause whose
            // message contains the expected reason.
            assertTrue(e.getCause() instanceof IllegalStateException);
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains(reason));
        }
    }
}
