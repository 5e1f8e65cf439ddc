/*
 * Implements the native setters by looking up each function by name in the jxcapture library and
 * invoking it with jniwrapper-typed arguments, converting the Java values on the way. Both
 * constructors register the same two codecs with H.264 first, so the base class picks H.264 when
 * no codec is given. The base class calls these setters, then init and start, on its message loop.
 */
package com.teamdev.jxcapture.video.mac;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Bool;
import com.jniwrapper.DoubleFloat;
import com.jniwrapper.Function;
import com.jniwrapper.Int;
import com.jniwrapper.LongInt;
import com.jniwrapper.SingleFloat;
import com.jniwrapper.UInt32;
import com.teamdev.jxcapture.CaptureArea;
import com.teamdev.jxcapture.Codec;
import com.teamdev.jxcapture.video.VideoSource;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 *
 * This is video capturing jniwrapper class for OS X 10.6.
 *
 */
public class SnowLeopardVideoCapture extends MacVideoCapture {

    public SnowLeopardVideoCapture() {
        this(new CaptureArea.Desktop());
    }

    public SnowLeopardVideoCapture(CaptureArea source) {
        super(source);
        codecs = new ArrayList<Codec>(2);
        // The ids are passed unchanged to the native setCodec.
        codecs.add(new Codec(Integer.valueOf(1635148593), "H.264"));
        codecs.add(new Codec(Integer.valueOf(1836070006), "MPEG-4"));
    }

    public SnowLeopardVideoCapture(VideoSource source) {
        super(source);
        codecs = new ArrayList<Codec>(2);
        codecs.add(new Codec(Integer.valueOf(1635148593), "H.264"));
        codecs.add(new Codec(Integer.valueOf(1836070006), "MPEG-4"));
    }

    public void setCaptureMouseToNativeController(boolean captureMouse) {
        Function function = library.getFunction("setCaptureMouse");
        // The cursor flag is wrapped as a native Bool.
        function.invoke(null, new Bool(captureMouse));
    }

    public void setPathToNativeController(String path) {
        Function function = library.getFunction("setPath");
        function.invoke(null, new AnsiString(path));
    }

    public void setFramerateToNativeController(int framerate) {
        Function function = library.getFunction("setFramerate");
        // The native side takes the framerate as a double, for example 30 becomes 30.0.
        function.invoke(null, new DoubleFloat(framerate));
    }

    public void setQualityToNativeController(int quality) {
        Function function = library.getFunction("setQuality");
        // Scales a 0 to 100 percentage onto 0 to 1024 and truncates: 50 gives 512 and 100 gives
        // 1024.
        function.invoke(null, new LongInt((int) (quality * 10.24)));
    }

    public void setOutputDimensionsToNativeController(double width, double height) {
        UInt32 w;
        // Zero or negative sizes are sent as 0, the value used when no output size is set;
        // fractional parts are truncated, so 640.7 becomes 640.
        if (width > 0) {
            w = new UInt32((long) width);
        } else {
            w = new UInt32(0L);
        }
        UInt32 h;
        if (height > 0) {
            h = new UInt32((long) height);
        } else {
            h = new UInt32(0L);
        }
        Function function = library.getFunction("setOutputDimentions");
        function.invoke(null, w, h);
    }

    public void setCaptureAreaToNativeController(Rectangle captureArea) {
        Function function = library.getFunction("setCaptureArea");
        // Receives the rectangle already moved to screen space and flipped to a bottom-left
        // origin, with each value sent as a float.
        function.invoke(null,
                new SingleFloat(captureArea.x),
                new SingleFloat(captureArea.y),
                new SingleFloat(captureArea.width),
                new SingleFloat(captureArea.height));
    }

    public void setCodecToNativeController(Codec codec) {
        // The cast requires the codec id to be an Integer, otherwise a ClassCastException is
        // thrown; the second native argument is always 0.
        int id = (Integer) codec.getId();
        Function function = library.getFunction("setCodec");
        function.invoke(null,
                new Int(id),
                new Int(0L));
    }

    public void setKeyFrameToNativeController(int interval) {
        Function function = library.getFunction("setKeyFrame");
        function.invoke(null, new Int(interval));
    }

    public void initNativeController(VideoSource videoSource) {
        Function function = library.getFunction("init");
        function.invoke(null);
    }

    public void startNativeController() {
        Function function = library.getFunction("start");
        function.invoke(null);
    }

    public void stopNativeController() {
        Function function = library.getFunction("stop");
        function.invoke(null);
    }
}
