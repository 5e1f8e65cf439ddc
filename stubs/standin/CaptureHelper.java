// Stands in for the project's macOS helper library "jxcapture.dylib": the mouse position (java.awt.MouseInfo),
// a placeholder cursor image, and the Snow Leopard and Lion screen recorders, which grab the screen with
// java.awt.Robot and write an H.264 MP4 through JCodec whatever codec was asked for.
package standin;

import com.jniwrapper.AbstractFloat;
import com.jniwrapper.AnsiString;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.jcodec.api.transcode.PixelStore;
import org.jcodec.api.transcode.SinkImpl;
import org.jcodec.api.transcode.VideoFrameWithPacket;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.scale.AWTUtil;

public class CaptureHelper {
    private String path;
    private double fps;
    private int width, height;
    private Rectangle area;
    private boolean mouse;
    private volatile Thread recorder;
    private volatile long stopped;

    /** The placeholder cursor: a 16 x 16 white square with a black edge, hot spot 0,0. */
    static BufferedImage cursor() {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(1, 1, 14, 14);
        g.setColor(Color.BLACK);
        g.drawRect(0, 0, 15, 15);
        g.dispose();
        return image;
    }

    static int mainHeight() {
        return CoreGraphics.displays().get(0).height;
    }

    /** Cocoa coordinates: y grows upward from the bottom of the main display. */
    public void getMousePoint(Structure ret) {
        Point p = MouseInfo.getPointerInfo().getLocation();
        CoreFoundation.floats(ret, p.x, mainHeight() - p.y);
    }

    /** A new CGImage of the cursor, bytes R,G,B,A. */
    public void getMouseCursorImageLeopard(Pointer.Void ret) {
        ret.setValue(CoreGraphics.image(cursor(), true));
    }

    public void setCaptureMouse(Parameter ret, Parameter flag) {
        mouse = CoreFoundation.num(flag) != 0;
    }

    public void setPath(Parameter ret, AnsiString path) {
        this.path = path.getValue();
    }

    public void avSetPath(Parameter ret, AnsiString url) {
        path = url.getValue().replaceFirst("^file:(//)?", "");
    }

    public void setFramerate(Parameter ret, AbstractFloat fps) {
        this.fps = fps.getValue();
    }

    public void avSetFramerate(Parameter ret, Parameter fps) {
        this.fps = CoreFoundation.num(fps);
    }

    public void setOutputDimentions(Parameter ret, Parameter width, Parameter height) {
        this.width = (int) CoreFoundation.num(width);
        this.height = (int) CoreFoundation.num(height);
    }

    public void avSetOutputDimentions(Parameter ret, AbstractFloat width, AbstractFloat height) {
        this.width = (int) width.getValue();
        this.height = (int) height.getValue();
    }

    /** The area arrives with a bottom-left origin on the main display. */
    public void setCaptureArea(Parameter ret, AbstractFloat x, AbstractFloat y, AbstractFloat w, AbstractFloat h) {
        area = new Rectangle((int) x.getValue(), (int) (mainHeight() - y.getValue() - h.getValue()),
                (int) w.getValue(), (int) h.getValue());
    }

    public void avSetCaptureArea(Parameter ret, AbstractFloat x, AbstractFloat y, AbstractFloat w, AbstractFloat h) {
        setCaptureArea(ret, x, y, w, h);
    }

    // Quality, codec and key frames are taken and not used.
    public void setQuality(Parameter ret, Parameter quality) {
    }

    public void avSetQuality(Parameter ret, AbstractFloat quality) {
    }

    public void setCodec(Parameter ret, Parameter codec, Parameter zero) {
    }

    public void avSetCodec(Parameter ret, AnsiString name) {
    }

    public void setKeyFrame(Parameter ret, Parameter interval) {
    }

    public void avSetKeyFrame(Parameter ret, Parameter interval) {
    }

    /** The file is made only by start. */
    public void init(Parameter ret) {
    }

    public void avInitForDesktopCapturing(Parameter ret) {
        init(ret);
    }

    /** Records until stop; each frame is encoded once and lasts until the frame time of the next one or of stop. */
    public synchronized void start(Parameter ret) {
        final File file = new File(path);
        final Rectangle source = new Rectangle(area);
        // H.264 in 4:2:0 needs even sizes.
        final int w = (width > 0 ? width : source.width) & ~1, h = (height > 0 ? height : source.height) & ~1;
        final double rate = fps;
        final boolean withCursor = mouse;
        // The cursor flag holds for this recording only.
        mouse = false;
        recorder = new Thread("helper recorder") {
            public void run() {
                try {
                    long begin = System.nanoTime(), frames = 0;
                    SinkImpl sink = SinkImpl.createWithStream(NIOUtils.writableChannel(file), Format.MOV, Codec.H264, null);
                    sink.init();
                    BufferedImage frame = null;
                    do {
                        long due = (long) ((System.nanoTime() - begin) * rate / 1e9);
                        if (frame != null && due > frames) {
                            write(sink, frame, frames, due - frames, rate);
                            frames = due;
                        }
                        frame = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
                        Graphics2D g = frame.createGraphics();
                        g.drawImage(CoreGraphics.screen(source), 0, 0, w, h, null);
                        Point p = MouseInfo.getPointerInfo().getLocation();
                        if (withCursor)
                            g.drawImage(cursor(), (p.x - source.x) * w / source.width, (p.y - source.y) * h / source.height, null);
                        g.dispose();
                        Thread.sleep(Math.max(0, (long) ((frames + 1) * 1000 / rate) - (System.nanoTime() - begin) / 1000000));
                    } while (recorder == this);
                    long end = (long) ((stopped - begin) * rate / 1e9) + 1;
                    write(sink, frame, frames, Math.max(1, end - frames), rate);
                    sink.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        recorder.start();
    }

    /** One packet at frame time pts that lasts the given number of frame times. */
    static void write(SinkImpl sink, BufferedImage frame, long pts, long duration, double rate) throws IOException {
        Packet packet = Packet.createPacket(null, pts, (int) Math.round(rate), duration, pts, Packet.FrameType.KEY, null);
        sink.outputVideoFrame(new VideoFrameWithPacket(packet, new PixelStore.LoanerPicture(AWTUtil.fromBufferedImage(frame, ColorSpace.YUV420J), 0)));
    }

    public void avStart(Parameter ret) {
        start(ret);
    }

    /** Finishes the file. */
    public synchronized void stop(Parameter ret) {
        Thread running = recorder;
        stopped = System.nanoTime();
        recorder = null;
        try {
            running.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void avStop(Parameter ret) {
        stop(ret);
    }
}
