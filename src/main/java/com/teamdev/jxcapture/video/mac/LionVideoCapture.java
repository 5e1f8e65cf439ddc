/*
 * Drives a native macOS recorder by looking up named functions in the inherited library and
 * invoking each with no return value kept. Each setting method passes one value straight through,
 * with conversions for quality, output size and capture area. setPathToNativeController must run
 * before initNativeController: it removes any existing file at the path and records the path, and
 * init then refuses to go on if a file is still there. Init accepts only desktop, full-screen and
 * window sources, and all three share one native setup.
 */
package com.teamdev.jxcapture.video.mac;

import com.jniwrapper.AnsiString;
import com.jniwrapper.DoubleFloat;
import com.jniwrapper.Function;
import com.jniwrapper.Int;
import com.jniwrapper.SingleFloat;
import com.teamdev.jxcapture.CFloat;
import com.teamdev.jxcapture.CaptureArea;
import com.teamdev.jxcapture.Codec;
import com.teamdev.jxcapture.video.Desktop;
import com.teamdev.jxcapture.video.FullScreen;
import com.teamdev.jxcapture.video.VideoSource;
import com.teamdev.jxcapture.video.WindowSource;

import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;

public class LionVideoCapture extends MacVideoCapture {
    /**
     * Set by setPathToNativeController; while it is still null, initNativeController fails in the
     * File constructor.
     */
    private String path;

    public LionVideoCapture() {
        this(new Desktop());
    }

    public LionVideoCapture(CaptureArea source) {
        super(source);
        // Two codecs are offered; setCodecToNativeController sends only the name, so the numeric
        // id never reaches native code.
        this.codecs = new ArrayList<Codec>(2);
        this.codecs.add(new Codec(Integer.valueOf(1635148593), "H.264"));
        this.codecs.add(new Codec(Integer.valueOf(0), "JPEG"));
    }

    public LionVideoCapture(VideoSource source) {
        super(source);

        codecs = new ArrayList<Codec>(2);
        codecs.add(new Codec(Integer.valueOf(1635148593), "H.264"));
        codecs.add(new Codec(Integer.valueOf(0), "JPEG"));
    }

    @Override
    protected void setCaptureMouseToNativeController(boolean flag) {
        // TODO: implement
    }

    @Override
    protected void setPathToNativeController(String path) {
        File videoFile = new File(path);
        if (videoFile.exists()) {
            // The result of delete is ignored; if the file survives, initNativeController later
            // throws on it.
            videoFile.delete();
        }
        this.path = path;
        Function setPathFunction = library.getFunction("avSetPath");
        // The path becomes a file URL string, so /tmp/out.mov is sent as file:/tmp/out.mov.
        setPathFunction.invoke(null, new AnsiString("file:" + path));
    }

    @Override
    protected void setFramerateToNativeController(int framerate) {
        Function setFramerate = library.getFunction("avSetFramerate");
        setFramerate.invoke(null, new Int(framerate));
    }

    @Override
    protected void setQualityToNativeController(int quality) {
        Function setQuality = library.getFunction("avSetQuality");
        // The percent is scaled to a float fraction, so 75 becomes 0.75.
        setQuality.invoke(null, new CFloat(quality / 100.0f));
    }

    @Override
    protected void setOutputDimensionsToNativeController(double width, double height) {
        Function setOutputDimentions = library.getFunction("avSetOutputDimentions");
        // Zero or negative sizes are sent as 0.0, so a width of -1 arrives as 0.0.
        DoubleFloat widthValue = width > 0 ? new DoubleFloat(width) : new DoubleFloat(0.0);
        DoubleFloat heightValue = height > 0 ? new DoubleFloat(height) : new DoubleFloat(0.0);
        setOutputDimentions.invoke(null, widthValue, heightValue);
    }

    @Override
    protected void setCaptureAreaToNativeController(Rectangle rectangle) {
        Function setCaptureArea = library.getFunction("avSetCaptureArea");
        // The integer rectangle fields are sent as single-precision floats.
        setCaptureArea.invoke(null,
                              new SingleFloat(rectangle.x),
                              new SingleFloat(rectangle.y),
                              new SingleFloat(rectangle.width),
                              new SingleFloat(rectangle.height));
    }

    @Override
    protected void setCodecToNativeController(Codec codec) {
        Function function = library.getFunction("avSetCodec");
        String name = codec.getName();
        function.invoke(null, new AnsiString(name));
    }

    @Override
    protected void startNativeController() {
        Function start = library.getFunction("avStart");
        start.invoke(null);
    }

    @Override
    protected void stopNativeController() {
        Function stop = library.getFunction("avStop");
        stop.invoke(null);
    }

    @Override
    protected void initNativeController(VideoSource videoSource) {
        File videoFile = new File(path);
        if (videoFile.exists()) {
            // Any file still at the path stops initialization before the native recorder is set
            // up.
            throw new IllegalStateException("Cannot create video file " + path + " the target is corrupted");
        }

        if (videoSource instanceof Desktop
                || videoSource instanceof FullScreen
                || videoSource instanceof WindowSource) {
            Function init = library.getFunction("avInitForDesktopCapturing");
            init.invoke(null);
        } else {
            throw new IllegalStateException("Unsupported source: " + videoSource);
        }
    }

    @Override
    protected void setKeyFrameToNativeController(int keyFrame) {
        Function setKeyFrame = library.getFunction("avSetKeyFrame");
        setKeyFrame.invoke(null, new Int(keyFrame));
    }
}
