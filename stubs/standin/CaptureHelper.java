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

public class CaptureHelper {
    private String path;
    private double fps;
    private int width, height;
    private Rectangle area;
    private boolean mouse;
    private volatile Thread recorder;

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

    /** Records until stop; a frame is written again for every frame time that passed while it was made. */
    public synchronized void start(Parameter ret) {
        final File file = new File(path);
        final Rectangle source = new Rectangle(area);
        // H.264 in 4:2:0 needs even sizes.
        final int w = (width > 0 ? width : source.width) & ~1, h = (height > 0 ? height : source.height) & ~1;
        final double rate = fps;
        final boolean withCursor = mouse;
        recorder = new Thread("helper recorder") {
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
                        for (long due = (long) ((System.nanoTime() - begin) * rate / 1e9) + 1; frames < due; frames++)
                            encoder.encodeImage(frame);
                        Thread.sleep(Math.max(0, (long) (frames * 1000 / rate) - (System.nanoTime() - begin) / 1000000));
                    } while (recorder == this);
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
        Thread running = recorder;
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
