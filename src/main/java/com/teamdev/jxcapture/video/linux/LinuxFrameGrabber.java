package com.teamdev.jxcapture.video.linux;

import com.teamdev.jxcapture.EncodingParameters;
import com.teamdev.jxcapture.ImageCapture;
import com.teamdev.jxcapture.NativeWindow;
import com.teamdev.jxcapture.RawFrame;
import com.teamdev.jxcapture.ScreenCapture;
import com.teamdev.jxcapture.XDisplay;
import com.teamdev.jxcapture.XWindowId;
import com.teamdev.jxcapture.image.linux.CapturedImage;
import com.teamdev.jxcapture.image.linux.CursorImage;
import com.teamdev.jxcapture.video.VideoSource;
import com.teamdev.jxcapture.video.WindowSource;
import com.teamdev.jxdesktop.ui.Window;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Captures frames on its own thread until stop() is called. The area and the capture step share
 * one fair lock, so an area change never lands in the middle of a frame and waits for at most the
 * frame in progress.
 */
final class LinuxFrameGrabber {

    private final ReentrantLock lock = new ReentrantLock(true);
    private XDisplay displayHandle = null;
    private FrameWriter writer;
    private long startTime = 0;
    private long stopTime = 0;
    private volatile boolean stopped = false;
    private Rectangle area = new java.awt.Rectangle();
    private EncodingParameters parameters = null;
    private boolean resized = false;
    private XWindowId grabbedSource = null;
    private VideoSource source = null;
    private boolean captureCursor = false;
    private Thread thread;

    /**
     * start must run before stop, because stop joins the thread created here.
     */
    public final boolean start(EncodingParameters _parameters, VideoSource _source, boolean _captureCursor) {
        parameters = _parameters;
        source = _source;
        captureCursor = _captureCursor;
        stopped = false;
        thread = new Thread(new CaptureTask());
        thread.start();
        return true;
    }

    /**
     * Setting the flag lets the current frame finish. The loop then ends once captureFrame
     * returns false, and join waits for the writer to be closed, its last frame lasting until now.
     */
    public final void stop() {
        stopTime = System.currentTimeMillis();
        stopped = true;
        try {
            thread.join();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        thread = null;
        ScreenCapture.closeDisplay(displayHandle);
        displayHandle = null;
    }

    public final void setArea(Rectangle _area) {
        lock.lock();
        try {
            area = _area;
        } finally {
            lock.unlock();
        }
    }

    private boolean prepare() {
        displayHandle = ScreenCapture.openDisplay(null);

        if (source instanceof WindowSource) {
            Window w = ((WindowSource) source).getWindow();
            if (w instanceof NativeWindow) {
                grabbedSource = ((NativeWindow) w).getHandle();
            }
        } else {
            grabbedSource = ScreenCapture.getRootWindow(displayHandle);
        }

        startTime = System.currentTimeMillis();
        // Computed once from the area at start. Scaling is applied only when an encoding size is set
        // and differs from the area size.
        resized = parameters.getSize() != null && !area.getSize().equals(parameters.getSize());
        try {
            writer = new FrameWriter(parameters);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private boolean captureFrame() throws IOException {
        lock.lock();
        try {
            // Measured before grabbing, so each frame's timestamp is the time its capture began.
            long elapsed = (System.currentTimeMillis() - startTime);

            // Get bounds of the captured source
            Rectangle screenSize = ScreenCapture.getBounds(displayHandle, grabbedSource);
            // Moving the bounds to the origin makes area coordinates relative to the captured
            // source, not the whole screen.
            screenSize.setLocation(0, 0);

            Rectangle intersectedFragment = area.intersection(screenSize);
            // These give the offset of the grabbed fragment inside the area. For example, area
            // (-10,20,100,100) against a 50x50 source intersects to (0,20,50,30), so the offset is
            // 10,0.
            int xOnImage = intersectedFragment.x - area.x;
            int yOnImage = intersectedFragment.y - area.y;

            RawFrame frame = null;
            // An area fully outside the source leaves frame null. An image of the full area size
            // is still written for that moment.
            if (!intersectedFragment.isEmpty()) {
                frame = ScreenCapture.getImage(displayHandle, grabbedSource, intersectedFragment.x, intersectedFragment.y, intersectedFragment.width, intersectedFragment.height, ScreenCapture.PLANE_MASK, ScreenCapture.IMAGE_FORMAT);
            }

            if (frame != null && captureCursor) {
                CursorImage cursorImage = CursorImage.grab(displayHandle);
                if (cursorImage != null) {
                    // The cursor is placed relative to the frame's screen origin: the grabbed fragment,
                    // moved by the window's screen location for a native window.
                    Rectangle clientArea = new Rectangle(intersectedFragment);
                    if (source instanceof WindowSource) {
                        Window w = ((WindowSource) source).getWindow();
                        if (w instanceof NativeWindow)
                            clientArea.translate(((NativeWindow) w).getBounds().x, ((NativeWindow) w).getBounds().y);
                    }
                    cursorImage.attachTo(frame, clientArea);
                    cursorImage.release();
                }
            }

            CapturedImage image = new CapturedImage(frame, xOnImage, yOnImage, area.width, area.height);

            BufferedImage bufferedImage;
            if (resized) {
                // Resize captured image
                Image resizedImage = image.getScaledInstance(parameters.getSize().width, parameters.getSize().height, Image.SCALE_SMOOTH);
                bufferedImage = ImageCapture.toBufferedImage(resizedImage);
            }
            else {
                bufferedImage = image;
            }

            writer.writeFrame(bufferedImage, elapsed);
            // Only frames actually grabbed are destroyed. They are freed after writing, because
            // the image wraps the frame.
            if (frame != null)
                ScreenCapture.destroyImage(frame);
            return !stopped;
        } finally {
            lock.unlock();
        }
    }

    private final class CaptureTask implements Runnable {

        public final void run(){
            try {
                if (!prepare()) {
                    return;
                }
                // Frames are captured back to back with no pause, until a stop is seen. The writer
                // is closed even when a frame fails.
                try {
                    while (captureFrame()){

                    }
                } finally {
                    writer.close(stopTime - startTime);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
