// Stands in for macOS CoreGraphics (Quartz display services and CGImage): the displays are this machine's
// screens (split into N side-by-side displays when the system property standin.displays is N), the screen
// image is read with java.awt.Robot, images are Java objects in the CoreFoundation handle table.
package standin;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;

import java.awt.AWTException;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class CoreGraphics {
    /** A CGImage: 32 bits per pixel, rows of bytesPerRow bytes, byte order told by its bitmap info. */
    static final class Image {
        int width, height, bytesPerRow, info;
        com.sun.jna.Memory bytes;
        long provider;
    }

    /** Display bounds in global coordinates; display id i + 1 is element i. */
    static List<Rectangle> displays() {
        List<Rectangle> result = new ArrayList<Rectangle>();
        int split = Integer.getInteger("standin.displays", 1);
        for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
            Rectangle b = device.getDefaultConfiguration().getBounds();
            for (int i = 0; i < split; i++)
                result.add(new Rectangle(b.x + b.width * i / split, b.y, b.width * (i + 1) / split - b.width * i / split, b.height));
        }
        return result;
    }

    /** The screen in global coordinates; black where no screen is. */
    static BufferedImage screen(Rectangle area) {
        BufferedImage image = new BufferedImage(Math.max(1, area.width), Math.max(1, area.height), BufferedImage.TYPE_INT_ARGB);
        try {
            Robot robot = new Robot();
            for (Rectangle display : displays()) {
                Rectangle part = display.intersection(area);
                if (!part.isEmpty())
                    image.getGraphics().drawImage(robot.createScreenCapture(part), part.x - area.x, part.y - area.y, null);
            }
        } catch (AWTException e) {
            throw new IllegalStateException(e);
        }
        return image;
    }

    /** Registers a CGImage of an opaque or fully transparent picture: bytes B,G,R,A, or with rgba R,G,B,A. */
    static long image(BufferedImage picture, boolean rgba) {
        Image image = new Image();
        image.width = picture.getWidth();
        image.height = picture.getHeight();
        // Rows are padded to 64 bytes; 0x2002 is alpha first, 32-bit little-endian; 1 alpha last.
        image.bytesPerRow = (image.width * 4 + 63) / 64 * 64;
        image.info = rgba ? 1 : 0x2002;
        image.bytes = new com.sun.jna.Memory(Math.max(1, image.bytesPerRow * image.height));
        for (int y = 0; y < image.height; y++)
            for (int x = 0; x < image.width; x++) {
                int argb = picture.getRGB(x, y);
                argb = argb >>> 24 == 0 ? 0 : argb;
                image.bytes.setInt(y * image.bytesPerRow + x * 4L, rgba ? Integer.reverseBytes(argb << 8 | argb >>> 24) : argb);
            }
        long id = CoreFoundation.put(image);
        image.provider = CoreFoundation.put(id);
        return id;
    }

    static Image image(long id) {
        return (Image) CoreFoundation.get(id);
    }

    public void CGMainDisplayID(Parameter ret) {
        CoreFoundation.set(ret, 1);
    }

    public void CGGetActiveDisplayList(Parameter ret, Parameter max, Pointer list, Pointer count) {
        int n = displays().size();
        com.sun.jna.Pointer ids = CoreFoundation.target(list);
        for (int i = 0; ids != null && i < Math.min(n, CoreFoundation.num(max)); i++)
            ids.setInt(4L * i, i + 1);
        CoreFoundation.target(count).setInt(0, ids == null ? n : (int) Math.min(n, CoreFoundation.num(max)));
    }

    public void CGDisplayBounds(Structure ret, Parameter display) {
        int index = (int) CoreFoundation.num(display) - 1;
        List<Rectangle> all = displays();
        Rectangle b = index >= 0 && index < all.size() ? all.get(index) : new Rectangle();
        CoreFoundation.floats(ret, b.x, b.y, b.width, b.height);
    }

    public void CGDisplayIDToOpenGLDisplayMask(Parameter ret, Parameter display) {
        long index = CoreFoundation.num(display) - 1;
        CoreFoundation.set(ret, index >= 0 && index < displays().size() ? 1L << index : 0);
    }

    /** The three option arguments are all taken as 0: every window, no window excluded, default image. */
    public void CGWindowListCreateImage(Pointer.Void ret, Structure bounds, Parameter a, Parameter b, Parameter c) {
        double[] r = CoreFoundation.floats(bounds, 4);
        Rectangle area = new Rectangle((int) Math.round(r[0]), (int) Math.round(r[1]), (int) Math.round(r[2]), (int) Math.round(r[3]));
        ret.setValue(area.isEmpty() ? 0 : image(screen(area), false));
    }

    public void CGImageGetDataProvider(Pointer.Void ret, Pointer.Void image) {
        ret.setValue(image(image.getValue()).provider);
    }

    public void CGImageGetWidth(Parameter ret, Pointer.Void image) {
        CoreFoundation.set(ret, image(image.getValue()).width);
    }

    public void CGImageGetHeight(Parameter ret, Pointer.Void image) {
        CoreFoundation.set(ret, image(image.getValue()).height);
    }

    public void CGImageGetBytesPerRow(Parameter ret, Pointer.Void image) {
        CoreFoundation.set(ret, image(image.getValue()).bytesPerRow);
    }

    public void CGImageGetBitsPerPixel(Parameter ret, Pointer.Void image) {
        CoreFoundation.set(ret, 32);
    }

    public void CGImageGetBitmapInfo(Parameter ret, Pointer.Void image) {
        CoreFoundation.set(ret, image(image.getValue()).info);
    }

    /** A new CFData (a native block) with a copy of the image's bytes. */
    public void CGDataProviderCopyData(Pointer.Void ret, Pointer.Void provider) {
        Image image = image((Long) CoreFoundation.get(provider.getValue()));
        com.sun.jna.Memory copy = new com.sun.jna.Memory(image.bytes.size());
        copy.write(0, image.bytes.getByteArray(0, (int) image.bytes.size()), 0, (int) image.bytes.size());
        ret.setValue(CoreFoundation.put(copy));
    }

    /** The provider goes with the image. */
    public void CGImageRelease(Parameter ret, Pointer.Void image) {
        CoreFoundation.release(image(image.getValue()).provider);
        CoreFoundation.release(image.getValue());
    }
}
