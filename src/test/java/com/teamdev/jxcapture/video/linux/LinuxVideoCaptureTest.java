/*
 * Runs Linux video capture end to end. It checks that the factory offers only MP4 and returns
 * LinuxVideoCapture, records the full screen scaled to 320x240, and records a window area with the
 * cursor drawn in. After each recording the helpers reopen the output with JCodec to read the
 * track duration and decode every frame. The remaining tests check that start rejects parameters
 * without a codec, with a codec that is not in the capture's list, or without an output file, and
 * that stop throws before any start. Each recording builds its parameters with parameters(), which
 * gets a fresh temporary file and the capture's first codec.
 */
package com.teamdev.jxcapture.video.linux;

import com.teamdev.jxcapture.CaptureArea;
import com.teamdev.jxcapture.Codec;
import com.teamdev.jxcapture.EncodingParameters;
import com.teamdev.jxcapture.VideoCapture;
import com.teamdev.jxcapture.video.FullScreen;
import com.teamdev.jxcapture.video.VideoFormat;
import com.teamdev.jxcapture.video.WindowSource;
import com.teamdev.jxdesktop.WindowManager;
import com.teamdev.jxdesktop.ui.Window;
import org.jcodec.api.awt.AWTFrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.junit.Test;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.swing.JFrame;

import static org.junit.Assert.*;

public class LinuxVideoCaptureTest {

    /**
     * createTempFile creates an empty file. It is removed only when the JVM exits, not after each
     * test.
     */
    private static File outputFile() throws Exception {
        final File file = File.createTempFile("capture", ".mp4");
        file.deleteOnExit();
        return file;
    }

    /**
     * Takes the first codec the capture offers, because start rejects parameters that have no
     * codec.
     */
    private static EncodingParameters parameters(VideoCapture capture) throws Exception {
        final EncodingParameters parameters = new EncodingParameters(outputFile());
        parameters.setCodec(capture.getVideoCodecs().get(0));
        return parameters;
    }

    /**
     * Every frame of the file, decoded.
     */
    private static List<BufferedImage> decode(File file) throws Exception {
        final List<BufferedImage> frames = new ArrayList<BufferedImage>();
        // The channel is closed in the finally block even when creating the grab or decoding
        // throws.
        final SeekableByteChannel channel = NIOUtils.readableChannel(file);
        try {
            final AWTFrameGrab grab = AWTFrameGrab.createAWTFrameGrab(channel);
            // getFrame returns null once there are no more frames, which ends the loop.
            for (BufferedImage frame; (frame = grab.getFrame()) != null; ) {
                frames.add(frame);
            }
        } finally {
            channel.close();
        }
        return frames;
    }

    /**
     * The length of the file's video track, in seconds.
     */
    private static double duration(File file) throws Exception {
        final SeekableByteChannel channel = NIOUtils.readableChannel(file);
        try {
            // Reads the total duration, in seconds, from the metadata of the video track rather
            // than counting frames.
            return AWTFrameGrab.createAWTFrameGrab(channel).getVideoTrack().getMeta().getTotalDuration();
        } finally {
            channel.close();
        }
    }

    @Test
    public void recordsTheFullScreenAtTheRequestedSize() throws Exception {
        // MP4 is the only format available, so asking for WMV gives null.
        assertEquals(Collections.singletonList(VideoFormat.MP4), VideoCapture.getAvailableFormats());
        assertTrue(VideoCapture.isAvailable());
        assertNull(VideoCapture.create(VideoFormat.WMV));
        final VideoCapture capture = VideoCapture.create(VideoFormat.MP4);
        assertTrue(capture instanceof LinuxVideoCapture);
        capture.setVideoSource(new FullScreen());
        final EncodingParameters parameters = parameters(capture);
        // The output size is set to 320x240 whatever the screen size is, and every decoded frame
        // is checked against it below.
        parameters.setSize(new Dimension(320, 240));

        capture.start(parameters);
        // The timer starts only after start returns, so the time it takes to start is not counted
        // in recorded.
        final long started = System.currentTimeMillis();
        Thread.sleep(1000);
        // Changing the encoding parameters while recording must throw IllegalStateException; any
        // other outcome fails the test.
        try {
            capture.setEncodingParameters(parameters);
            fail("parameters changed while recording");
        } catch (IllegalStateException expected) {
        }
        // Measured just before stop, so recorded is about one second plus the rejected
        // setEncodingParameters call.
        final double recorded = (System.currentTimeMillis() - started) / 1000.0;
        capture.stop();

        // The file ends at the stop, within a frame, however long each frame takes to capture.
        final double ratio = duration(parameters.getOutputFile()) / recorded;
        // The video may be up to 20% shorter and 5% longer than the time measured. For example,
        // 0.95 s of video over 1.02 s measured gives about 0.93 and passes, while 1.10 s gives
        // about 1.08 and fails.
        assertTrue("video of " + ratio + " times the recorded time", ratio > 0.8 && ratio < 1.05);

        final List<BufferedImage> frames = decode(parameters.getOutputFile());
        assertFalse(frames.isEmpty());
        for (BufferedImage frame : frames) {
            assertEquals(new Dimension(320, 240), new Dimension(frame.getWidth(), frame.getHeight()));
        }
    }

    @Test
    public void recordsAnAreaOfAWindowWithTheCursor() throws Exception {
        final JFrame frame = new JFrame("Recorded frame");
        frame.getContentPane().setBackground(Color.RED);
        frame.setBounds(100, 100, 300, 200);
        frame.setVisible(true);
        try {
            Window window = null;
            // Polls the window manager up to 100 times, 50 ms apart, for a window with the frame's
            // title, and keeps the last match. If none shows up, window stays null and
            // window.getBounds() below throws.
            for (int i = 0; i < 100 && window == null; i++, Thread.sleep(50)) {
                for (Window w : WindowManager.getInstance().getAllWindows()) {
                    if ("Recorded frame".equals(w.getTitle())) window = w;
                }
            }
            Thread.sleep(500);
            final VideoCapture capture = VideoCapture.create(VideoFormat.MP4);
            capture.setVideoSource(new WindowSource(window));
            // The area starts at (20, 20) inside the window and is 120x80, which is also the size
            // the decoded frame must have.
            capture.setCaptureArea(new CaptureArea.Rect(20, 20, 120, 80));
            capture.setIncludeCursor(true);
            final Rectangle bounds = window.getBounds();
            // Moves the pointer to (60, 40) inside the captured area, its centre. This is where
            // the loop below looks for the cursor.
            new Robot().mouseMove(bounds.x + 20 + 60, bounds.y + 20 + 40);
            final EncodingParameters parameters = parameters(capture);

            capture.start(parameters);
            Thread.sleep(500);
            capture.stop();

            // Only the first decoded frame is checked.
            final BufferedImage image = decode(parameters.getOutputFile()).get(0);
            assertEquals(new Dimension(120, 80), new Dimension(image.getWidth(), image.getHeight()));
            // The pixel at (5, 5) of the captured area must show the red content pane.
            assertTrue(isRed(image.getRGB(5, 5)));
            boolean cursor = false;
            // Scans the 8x10 block that starts at the pointer position, (60, 40) to (67, 49). Any
            // pixel that is not red counts as the drawn cursor.
            for (int x = 60; x < 68; x++) {
                for (int y = 40; y < 50; y++) {
                    cursor |= !isRed(image.getRGB(x, y));
                }
            }
            assertTrue("no cursor at the pointer", cursor);
        } finally {
            frame.dispose();
        }
    }

    /**
     * Uses the same thresholds as the Mac test: red above 200, and green and blue below 60.
     */
    private static boolean isRed(int rgb) {
        final Color color = new Color(rgb);
        return color.getRed() > 200 && color.getGreen() < 60 && color.getBlue() < 60;
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsParametersWithoutCodec() throws Exception {
        // The parameters have an output file but no codec, so start must throw
        // IllegalArgumentException.
        VideoCapture.create(VideoFormat.MP4).start(new EncodingParameters(outputFile()));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsAnUnknownCodec() throws Exception {
        final VideoCapture capture = VideoCapture.create(VideoFormat.MP4);
        final EncodingParameters parameters = new EncodingParameters(outputFile());
        // A codec with id 0 named JPEG is not one this capture offers, so start must refuse it.
        parameters.setCodec(new Codec(Integer.valueOf(0), "JPEG"));
        capture.start(parameters);
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsParametersWithoutOutputFile() {
        final VideoCapture capture = VideoCapture.create(VideoFormat.MP4);
        // Here the codec is valid but there is no output file, so start must throw
        // IllegalArgumentException.
        final EncodingParameters parameters = new EncodingParameters();
        parameters.setCodec(LinuxVideoCapture.H264);
        capture.start(parameters);
    }

    @Test(expected = IllegalStateException.class)
    public void refusesToStopBeforeStart() {
        // Calling stop on a capture that never started throws IllegalStateException.
        VideoCapture.create(VideoFormat.MP4).stop();
    }
}
