package com.teamdev.jxcapture.video.mac;

import com.jniwrapper.AnsiString;
import com.jniwrapper.DoubleFloat;
import com.jniwrapper.Int;
import com.jniwrapper.SingleFloat;
import com.teamdev.jxcapture.CaptureArea;
import com.teamdev.jxcapture.Codec;
import com.teamdev.jxcapture.cd;
import com.teamdev.jxcapture.video.Desktop;
import com.teamdev.jxcapture.video.FullScreen;
import com.teamdev.jxcapture.video.VideoSource;
import com.teamdev.jxcapture.video.WindowSource;

import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;

public class LionVideoCapture extends MacVideoCapture {
    private String path;

    public LionVideoCapture() {
        this(new Desktop());
    }

    public LionVideoCapture(CaptureArea source) {
        super(source);
        // H.264 is listed first, so it becomes the default codec picked by defaultCodec.
        this.codecs = new ArrayList<Codec>(2);
        this.codecs.add(new Codec(Integer.valueOf(1635148593), "H.264"));
        this.codecs.add(new Codec(Integer.valueOf(0), "JPEG"));
    }

    public LionVideoCapture(VideoSource captureSource) {
        super(captureSource);
        this.codecs = new ArrayList<Codec>(2);
        this.codecs.add(new Codec(Integer.valueOf(1635148593), "H.264"));
        this.codecs.add(new Codec(Integer.valueOf(0), "JPEG"));
    }

    /**
     * Does nothing, so the cursor flag never reaches the native library on this path.
     */
    protected void setCaptureMouseToNativeController(boolean includeCursor) {
    }

    protected void setPathToNativeController(String path) {
        File file;
        // Removes any existing file first, because initNativeController throws if the target still
        // exists.
        if ((file = new File(path)).exists()) {
            file.delete();
        }

        this.path = path;
        // The native side receives the path with a "file:" prefix, e.g. file:/tmp/a.mp4.
        this.library.getFunction("avSetPath").invoke(null, new AnsiString("file:" + path));
    }

    protected void setFramerateToNativeController(int framerate) {
        this.library.getFunction("avSetFramerate").invoke(null, new Int(framerate));
    }

    protected void setQualityToNativeController(int quality) {
        // The percentage is scaled to 0..1, e.g. 75 becomes 0.75.
        this.library.getFunction("avSetQuality").invoke(null, new cd(quality / 100.0F));
    }

    protected void setOutputDimensionsToNativeController(double width, double height) {
        // Non-positive sizes are sent as 0.0.
        DoubleFloat widthValue = width > 0.0 ? new DoubleFloat(width) : new DoubleFloat(0.0);
        DoubleFloat heightValue = height > 0.0 ? new DoubleFloat(height) : new DoubleFloat(0.0);
        // The export name must match the native library exactly.
        this.library.getFunction("avSetOutputDimentions").invoke(null, widthValue, heightValue);
    }

    protected void setCaptureAreaToNativeController(Rectangle rectangle) {
        this.library.getFunction("avSetCaptureArea").invoke(null, new SingleFloat(rectangle.x), new SingleFloat(rectangle.y), new SingleFloat(rectangle.width), new SingleFloat(rectangle.height));
    }

    protected void setCodecToNativeController(Codec codec) {
        String name = codec.getName();
        this.library.getFunction("avSetCodec").invoke(null, new AnsiString(name));
    }

    protected void startNativeController() {
        this.library.getFunction("avStart").invoke(null);
    }

    protected void stopNativeController() {
        this.library.getFunction("avStop").invoke(null);
    }

    protected void initNativeController(VideoSource videoSource) {
        File file;
        // A file still present here means the delete in setPathToNativeController did not succeed.
        if ((file = new File(this.path)).exists()) {
            throw new IllegalStateException("Cannot create video file " + this.path + " the target is corrupted");
        } else {
            // All three accepted sources share one native desktop init. Their bounds come from the
            // capture area set before init.
            if (!(videoSource instanceof Desktop) && !(videoSource instanceof FullScreen) && !(videoSource instanceof WindowSource)) {
                throw new IllegalStateException("Unsupported source: " + videoSource);
            } else {
                this.library.getFunction("avInitForDesktopCapturing").invoke(null);
            }
        }
    }

    protected void setKeyFrameToNativeController(int keyFrameInterval) {
        this.library.getFunction("avSetKeyFrame").invoke(null, new Int(keyFrameInterval));
    }
}
