package com.teamdev.jxcapture.video.mac;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Bool;
import com.jniwrapper.DoubleFloat;
import com.jniwrapper.Function;
import com.jniwrapper.Int;
import com.jniwrapper.LongInt;
import com.jniwrapper.SingleFloat;
import com.jniwrapper.UInt32;
import com.teamdev.jxcapture.Codec;
import com.teamdev.jxcapture.video.Desktop;
import com.teamdev.jxcapture.video.VideoSource;

import java.awt.Rectangle;
import java.util.ArrayList;

public class SnowLeopardVideoCapture extends NativeVideoCapture {

    public SnowLeopardVideoCapture() {
        this(new Desktop());
    }

    public SnowLeopardVideoCapture(VideoSource source) {
        super(source);

        codecs = new ArrayList<Codec>(2);
        codecs.add(new Codec(Integer.valueOf(1635148593), "H.264"));
        codecs.add(new Codec(Integer.valueOf(1836070006), "MPEG-4"));
    }

    @Override
    public void setCaptureMouseToNativeController(boolean captureMouse) {
        // Unlike LionVideoCapture, mouse capture is passed through to the native side.
        Function setCaptureMouse = library.getFunction("setCaptureMouse");
        setCaptureMouse.invoke(null, new Bool(captureMouse));
    }

    @Override
    public void setPathToNativeController(String path) {
        Function setPath = library.getFunction("setPath");
        // The path is passed as given. Unlike LionVideoCapture, an existing file is not deleted
        // first and no prefix is added.
        setPath.invoke(null, new AnsiString(path));
    }

    @Override
    public void setFramerateToNativeController(int framerate) {
        Function setFramerate = library.getFunction("setFramerate");
        // The integer frame rate is sent as a double.
        setFramerate.invoke(null, new DoubleFloat(framerate));
    }

    @Override
    public void setQualityToNativeController(int quality) {
        Function setQuality = library.getFunction("setQuality");
        // Scales 0..100 to 0..1024 and truncates the result. For example, 50 gives 512 and 75
        // gives 768.
        setQuality.invoke(null, new LongInt((int) (quality * 10.24)));
    }

    @Override
    public void setOutputDimensionsToNativeController(double width, double height) {
        Function setOutputDimentions = library.getFunction("setOutputDimentions");
        // Fractional sizes are truncated, so 640.7 becomes 640. Zero or negative sizes are sent as
        // 0.
        UInt32 widthValue = width > 0 ? new UInt32((long) width) : new UInt32(0L);
        UInt32 heightValue = height > 0 ? new UInt32((long) height) : new UInt32(0L);
        setOutputDimentions.invoke(null, widthValue, heightValue);
    }

    @Override
    public void setCaptureAreaToNativeController(Rectangle rectangle) {
        Function setCaptureArea = library.getFunction("setCaptureArea");
        setCaptureArea.invoke(null,
                              new SingleFloat(rectangle.x),
                              new SingleFloat(rectangle.y),
                              new SingleFloat(rectangle.width),
                              new SingleFloat(rectangle.height));
    }

    @Override
    public void setCodecToNativeController(Codec codec) {
        Function setCodec = library.getFunction("setCodec");
        // The codec is identified by its numeric id, so the id must be an Integer or the cast
        // throws ClassCastException. The second argument is always 0.
        int codecId = (Integer) codec.getId();
        setCodec.invoke(null, new Int(codecId), new Int(0L));
    }

    @Override
    public void setKeyFrameToNativeController(int keyFrame) {
        Function setKeyFrame = library.getFunction("setKeyFrame");
        setKeyFrame.invoke(null, new Int(keyFrame));
    }

    @Override
    public void initNativeController(VideoSource videoSource) {
        Function initFunction;

        // The video source argument is ignored. Initialization is the same for every source.
        initFunction = library.getFunction("init");
        initFunction.invoke(null);
    }

    @Override
    public void startNativeController() {
        Function start;

        start = library.getFunction("start");
        start.invoke(null);
    }

    @Override
    public void stopNativeController() {
        Function stop;

        stop = library.getFunction("stop");
        stop.invoke(null);
    }

}
