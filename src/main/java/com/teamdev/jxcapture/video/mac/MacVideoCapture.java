/*
 * Drives native screen capture on macOS. doStart collects the framerate, quality, codec, key-frame
 * interval, output size and a screen rectangle from the encoding parameters and the video source.
 * It then makes a fresh AWT Mac message loop and, on that loop, pushes each setting through the
 * abstract native setters before calling init and then start. doStop runs the native stop on the
 * same loop and disposes it. Subclasses implement the setters and must fill codecs, whose first
 * entry serves as the default codec; the class reports MP4 output and no audio codecs.
 */
package com.teamdev.jxcapture.video.mac;

import com.jniwrapper.Library;
import com.teamdev.jxcapture.CaptureArea;
import com.teamdev.jxcapture.Codec;
import com.teamdev.jxcapture.EncodingParameters;
import com.teamdev.jxcapture.VideoCapture;
import com.teamdev.jxcapture.audio.AudioCodec;
import com.teamdev.jxcapture.video.Desktop;
import com.teamdev.jxcapture.video.VideoFormat;
import com.teamdev.jxcapture.video.VideoSource;
import com.teamdev.jxcapture.video.WindowSource;
import com.teamdev.jxdesktop.macosx.util.AwtMacMessageLoop;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base class for video capturing on Mac OS X through the native jxcapture library.
 * Native calls are made on the AWT Mac message loop.
 */
abstract class MacVideoCapture extends VideoCapture {
    protected final Library library;
    /**
     * Filled by subclass constructors; defaultCodec reads index 0, so an empty list makes it throw
     * IndexOutOfBoundsException.
     */
    protected List<Codec> codecs;

    /**
     * Holds a loop only from a successful doStart until doStop disposes it.
     */
    private AwtMacMessageLoop messageLoop;

    MacVideoCapture(CaptureArea source) {
        super(source);
        library = new Library("jxcapture.dylib");
    }

    MacVideoCapture(VideoSource source) {
        super(source);
        library = new Library("jxcapture.dylib");
    }

    protected void doStart() {
        final EncodingParameters params = getEncodingParameters();
        final int framerate = params.getFramerate().getValue();
        final int quality = params.getCompressionQuality().getPercentage();
        final Rectangle area = getCaptureArea();
        // The area is relative to the source, which lies at the window's or the desktop's origin.
        final VideoSource source = getVideoSource();
        // Window bounds at (100, 50) move an area of (10, 20, 320, 240) to (110, 70); any other
        // source adds (0, 0).
        final Rectangle origin = source instanceof WindowSource ? ((WindowSource) source).getWindow().getBounds()
                : source instanceof Desktop ? ((Desktop) source).getBounds() : new Rectangle();
        area.translate(origin.x, origin.y);
        // Native side uses a bottom-left origin
        area.y = Toolkit.getDefaultToolkit().getScreenSize().height - area.y - area.height;
        final Codec codec = getVideoCodec(params);
        final Integer cfi = params.getKeyFrameInterval();
        // An unset key-frame interval defaults to 24.
        final int keyFrame = cfi != null ? cfi : 24;
        // No size set means the capture area's own size, sent as 0 x 0.
        final Dimension outputDimensions = params.getSize() != null ? params.getSize() : new Dimension();
        final double width = outputDimensions.getWidth();
        final double height = outputDimensions.getHeight();

        try {
            // A fresh loop is made per start and disposed in doStop, or below when the start
            // fails. Calling doStop without a start fails on the null loop.
            messageLoop = new AwtMacMessageLoop();
            messageLoop.invokeAndWait(new Runnable() {
                public void run() {
                    VideoSource videoSource = getVideoSource();
                    if (videoSource instanceof Desktop) {
                        // The cursor flag is sent only when capturing a Desktop source.
                        setCaptureMouseToNativeController(isIncludeCursor());
                    }
                    setPathToNativeController(params.getOutputFile().getAbsolutePath());
                    setFramerateToNativeController(framerate);
                    setQualityToNativeController(quality);
                    setOutputDimensionsToNativeController(width, height);
                    setCaptureAreaToNativeController(area);
                    setCodecToNativeController(codec);
                    setKeyFrameToNativeController(keyFrame);
                    // Init runs after every setter so that the native side sees all the settings,
                    // and start comes last.
                    initNativeController(videoSource);
                    startNativeController();
                }
            });
        } catch (Exception e) {
            // A loop that could not start the capture is disposed here, as doStop would.
            if (messageLoop != null) {
                messageLoop.dispose();
                messageLoop = null;
            }
            throw new RuntimeException("Cannot start video capturing.", e);
        }
    }

    protected void doStop() {
        try {
            // invokeAndWait blocks until the native stop has run on the loop thread, so dispose
            // follows the stop; if the stop throws, dispose is skipped and the field keeps the
            // loop.
            messageLoop.invokeAndWait(new Runnable() {
                public void run() {
                    stopNativeController();
                }
            });
            messageLoop.dispose();
            messageLoop = null;
        } catch (Exception e) {
            throw new RuntimeException("Cannot stop video capturing.", e);
        }
    }

    /**
     * A null codec is replaced by the first listed codec; any codec that the list's contains check
     * rejects causes IllegalArgumentException.
     */
    protected Codec getVideoCodec(EncodingParameters parameters) {
        Codec result = parameters.getCodec();
        if (result == null) {
            result = defaultCodec();
        }

        if (!getVideoCodecs().contains(result)) {
            throw new IllegalArgumentException("Unsupported video codec: " + result);
        }

        return result;
    }

    @Override
    protected void doPause() {
        throw new UnsupportedOperationException("Pausing is not implemented yet.");
    }

    @Override
    protected void validate(EncodingParameters parameters) {
        // Only a missing codec takes the default before the base validation runs.
        if (parameters.getCodec() == null) {
            parameters.setCodec(defaultCodec());
        }
        super.validate(parameters);
    }

    public VideoFormat getVideoFormat() {
        return VideoFormat.MP4;
    }


    /**
     * Returns a new list each time, so changes made by callers never reach codecs.
     */
    public List<Codec> getVideoCodecs() {
        return new ArrayList<Codec>(codecs);
    }

    public List<AudioCodec> getAudioCodecs() {
        return Collections.emptyList();
    }

    /**
     * The first entry registered by the subclass is the default.
     */
    private Codec defaultCodec() {
        return codecs.get(0);
    }

    protected abstract void setCaptureMouseToNativeController(boolean captureMouse);

    protected abstract void setPathToNativeController(String path);

    protected abstract void setFramerateToNativeController(int framerate);

    protected abstract void setQualityToNativeController(int quality);

    /**
     * Both values come from a Dimension, where 0 x 0 stands for the capture area's own size.
     */
    protected abstract void setOutputDimensionsToNativeController(double width, double height);

    protected abstract void setCaptureAreaToNativeController(Rectangle captureArea);

    protected abstract void setCodecToNativeController(Codec codec);

    protected abstract void setKeyFrameToNativeController(int interval);

    protected abstract void initNativeController(VideoSource videoSource);

    protected abstract void startNativeController();

    protected abstract void stopNativeController();
}
