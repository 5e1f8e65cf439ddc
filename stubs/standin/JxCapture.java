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

public class JxCapture {
    private String path;
    private double fps;
    private int width, height;
    private Rectangle area;
    private boolean mouse, initialized;
    private volatile Thread recorder;
    private volatile boolean recording;

    /** The placeholder cursor: a 16 x 16 white square with a black edge, hot spot 0,0. */
    static BufferedImage cursor() {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 16, 16);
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

    public void setQuality(Parameter ret, Parameter quality) {
    }

    public void avSetQuality(Parameter ret, AbstractFloat quality) {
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

    public void setCodec(Parameter ret, Parameter codec, Parameter zero) {
        long id = CoreFoundation.num(codec);
        if (id != 0x61766331 && id != 0x6D703476)
            System.err.println("jxcapture stand-in: unknown codec " + id);
    }

    public void avSetCodec(Parameter ret, AnsiString name) {
        if (!"H.264".equals(name.getValue()) && !"JPEG".equals(name.getValue()))
            System.err.println("jxcapture stand-in: unknown codec " + name.getValue());
    }

    public void setKeyFrame(Parameter ret, Parameter interval) {
    }

    public void avSetKeyFrame(Parameter ret, Parameter interval) {
    }

    /** Checks the settings; the file is made only by start. */
    public void init(Parameter ret) {
        initialized = path != null && fps > 0 && area != null && !area.isEmpty();
        if (!initialized)
            System.err.println("jxcapture stand-in: init without path, frame rate or area");
    }

    public void avInitForDesktopCapturing(Parameter ret) {
        init(ret);
    }

    public synchronized void start(Parameter ret) {
        if (!initialized || recorder != null) {
            System.err.println("jxcapture stand-in: start before init or twice");
            return;
        }
        final File file = new File(path);
        final Rectangle source = new Rectangle(area);
        // H.264 in 4:2:0 needs even sizes.
        final int w = (width > 0 ? width : source.width) & ~1, h = (height > 0 ? height : source.height) & ~1;
        final double rate = fps;
        final boolean withCursor = mouse;
        recording = true;
        recorder = new Thread("jxcapture recorder") {
            public void run() {
                try {
                    org.jcodec.api.awt.AWTSequenceEncoder encoder =
                            org.jcodec.api.awt.AWTSequenceEncoder.createSequenceEncoder(file, (int) Math.round(rate));
                    long begin = System.nanoTime(), frames = 0;
                    do {
                        BufferedImage frame = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
                        Graphics2D g = frame.createGraphics();
                        g.drawImage(CoreGraphics.screen(source), 0, 0, w, h, null);
                        Point p = MouseInfo.getPointerInfo().getLocation();
                        if (withCursor)
                            g.drawImage(cursor(), (p.x - source.x) * w / source.width, (p.y - source.y) * h / source.height, null);
                        g.dispose();
                        // A frame is repeated for every frame time that passed while it was made.
                        long due = (long) ((System.nanoTime() - begin) * rate / 1e9) + 1;
                        for (; frames < due; frames++)
                            encoder.encodeImage(frame);
                        Thread.sleep(Math.max(0, (long) (frames * 1000 / rate) - (System.nanoTime() - begin) / 1000000));
                    } while (recording);
                    encoder.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        recorder.start();
    }

    public void avStart(Parameter ret) {
        start(ret);
    }

    /** Finishes the file. */
    public synchronized void stop(Parameter ret) {
        if (recorder == null) {
            System.err.println("jxcapture stand-in: stop before start");
            return;
        }
        recording = false;
        try {
            recorder.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recorder = null;
        initialized = false;
    }

    public void avStop(Parameter ret) {
        stop(ret);
    }
}
