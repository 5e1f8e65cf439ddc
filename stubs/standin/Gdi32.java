// Stands in for Windows gdi32: device contexts and bitmaps are Java objects in a handle table shared by the
// Windows stand-ins, a bitmap is a BufferedImage, the display DC reads the real screen with java.awt.Robot.
package standin;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;

import java.awt.AlphaComposite;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Gdi32 {
    /** A bitmap: an ARGB image, its bit count, and whether its alpha channel counts (icons). */
    static final class Bitmap {
        final BufferedImage image;
        final int bits;
        boolean alpha;

        Bitmap(int width, int height, int bits) {
            image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
            this.bits = bits;
        }
    }

    /** A DC: the screen's or a window's, or a memory DC with a bitmap selected. */
    static final class Dc {
        final boolean memory;
        long bitmap = STOCK_BITMAP;
        int orgX, orgY;

        Dc(boolean memory) {
            this.memory = memory;
        }

        Bitmap selected() {
            return (Bitmap) HANDLES.get(bitmap);
        }
    }

    static final Map<Long, Object> HANDLES = new ConcurrentHashMap<Long, Object>();
    private static final AtomicLong NEXT = new AtomicLong(0x1000);
    static final long STOCK_BITMAP = put(new Bitmap(1, 1, 1));
    private static Robot robot;

    /** A new handle for the object; handles are never reused. */
    static long put(Object object) {
        long handle = NEXT.addAndGet(4);
        HANDLES.put(handle, object);
        return handle;
    }

    static <T> T get(Parameter handle, Class<T> type) {
        Object object = handle == null ? null : HANDLES.get(val(handle));
        return type.isInstance(object) ? type.cast(object) : null;
    }

    /** The value of an integer or handle parameter (sign-extended), 0 for null. */
    static long val(Parameter p) {
        if (p == null) {
            return 0;
        }
        com.sun.jna.Pointer m = p.getNativeMemory();
        switch (p.getLength()) {
            case 1: return m.getByte(0);
            case 2: return m.getShort(0);
            case 4: return m.getInt(0);
            default: return m.getLong(0);
        }
    }

    /** Writes a value into a return or argument parameter, in its own size. */
    static void set(Parameter p, long value) {
        if (p == null) {
            return;
        }
        com.sun.jna.Pointer m = p.getNativeMemory();
        switch (p.getLength()) {
            case 1: m.setByte(0, (byte) value); break;
            case 2: m.setShort(0, (short) value); break;
            case 4: m.setInt(0, (int) value); break;
            default: m.setLong(0, value);
        }
    }

    /** The memory a pointer argument points at (a buffer passed directly is its own memory); null for NULL. */
    static com.sun.jna.Pointer mem(Parameter p) {
        if (p instanceof Pointer) {
            long address = ((Pointer) p).getPointerHandle();
            return address == 0 ? null : new com.sun.jna.Pointer(address);
        }
        return p == null ? null : p.getNativeMemory();
    }

    /** Writes a value through an out-pointer: into its referent in the referent's size, else 8 bytes. */
    static void out(Parameter pointer, long value) {
        Parameter referent = pointer instanceof Pointer ? ((Pointer) pointer).getReferent() : null;
        if (referent != null) {
            set(referent, value);
        } else {
            mem(pointer).setLong(0, value);
        }
    }

    static Rectangle screenBounds() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
    }

    /** The screen in the given rectangle; parts off the screen stay black. */
    static synchronized BufferedImage screen(Rectangle area) {
        BufferedImage image = new BufferedImage(Math.max(area.width, 1), Math.max(area.height, 1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        Rectangle visible = area.intersection(screenBounds());
        if (!visible.isEmpty()) {
            try {
                if (robot == null) {
                    robot = new Robot();
                }
                g.drawImage(robot.createScreenCapture(visible), visible.x - area.x, visible.y - area.y, null);
            } catch (java.awt.AWTException e) {
                throw new IllegalStateException(e);
            }
        }
        g.dispose();
        return image;
    }

    /** Draws into the bitmap selected into dc at logical (x, y); SrcOver when blend is set, else Src. */
    static void draw(Dc dc, java.awt.Image image, int x, int y, int width, int height, boolean blend) {
        Graphics2D g = dc.selected().image.createGraphics();
        g.setComposite(blend ? AlphaComposite.SrcOver : AlphaComposite.Src);
        g.drawImage(image, x - dc.orgX, y - dc.orgY, width, height, null);
        g.dispose();
    }

    static void onEventThread(Runnable task) {
        try {
            if (EventQueue.isDispatchThread()) {
                task.run();
            } else {
                EventQueue.invokeAndWait(task);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void CreateDCA(Parameter ret, Parameter driver, Parameter device, Parameter port, Parameter mode) {
        set(ret, put(new Dc(false)));
    }

    public void CreateCompatibleDC(Parameter ret, Parameter dc) {
        set(ret, put(new Dc(true)));
    }

    public void SelectObject(Parameter ret, Parameter dc, Parameter object) {
        Dc target = get(dc, Dc.class);
        if (target != null && get(object, Bitmap.class) != null) {
            set(ret, target.bitmap);
            target.bitmap = val(object);
        }
    }

    /** SRCCOPY, whatever the raster operation. */
    public void BitBlt(Parameter ret, Parameter dst, Parameter x, Parameter y, Parameter cx, Parameter cy,
                       Parameter src, Parameter x1, Parameter y1, Parameter rop) {
        Dc from = get(src, Dc.class);
        int width = (int) val(cx);
        int height = (int) val(cy);
        Rectangle area = new Rectangle((int) val(x1) - from.orgX, (int) val(y1) - from.orgY, width, height);
        BufferedImage image = from.memory ? from.selected().image.getSubimage(area.x, area.y, width, height) : screen(area);
        draw(get(dst, Dc.class), image, (int) val(x), (int) val(y), width, height, false);
        set(ret, 1);
    }

    public void DeleteDC(Parameter ret, Parameter dc) {
        set(ret, HANDLES.remove(val(dc)) != null ? 1 : 0);
    }

    /** A black 32-bit bitmap. */
    public void CreateCompatibleBitmap(Parameter ret, Parameter dc, Parameter width, Parameter height) {
        set(ret, put(new Bitmap((int) val(width), (int) val(height), 32)));
    }

    /** Rows top-down, each padded to a WORD, bytes B, G, R[, X]. */
    public void CreateBitmap(Parameter ret, Parameter width, Parameter height, Parameter planes, Parameter bits, Parameter data) {
        int w = (int) val(width);
        int h = (int) val(height);
        int bpp = (int) val(bits);
        Bitmap bitmap = new Bitmap(w, h, bpp);
        com.sun.jna.Pointer m = mem(data);
        int stride = (w * bpp + 15) / 16 * 2;
        for (int row = 0; m != null && row < h; row++) {
            byte[] line = m.getByteArray((long) row * stride, w * bpp / 8);
            for (int col = 0; col < w; col++) {
                int p = col * bpp / 8;
                bitmap.image.setRGB(col, row, 0xFF000000 | (line[p + 2] & 0xFF) << 16 | (line[p + 1] & 0xFF) << 8 | line[p] & 0xFF);
            }
        }
        set(ret, put(bitmap));
    }

    /** 24 and 32 bits per pixel. */
    public void GetDIBits(Parameter ret, Parameter dc, Parameter hbm, Parameter start, Parameter lines,
                          Parameter bits, Parameter info, Parameter usage) {
        Bitmap bitmap = get(hbm, Bitmap.class);
        com.sun.jna.Pointer header = mem(info);
        BufferedImage image = bitmap.image;
        int bpp = header.getShort(14);
        int width = header.getInt(4);
        int height = header.getInt(8);
        int stride = (width * bpp + 31) / 32 * 4;
        header.setInt(20, stride * Math.abs(height));
        com.sun.jna.Pointer out = mem(bits);
        if (out == null) {
            set(ret, Math.abs(height));
            return;
        }
        int first = (int) val(start);
        int count = Math.min((int) val(lines), Math.min(Math.abs(height), image.getHeight()) - first);
        byte[] line = new byte[stride];
        for (int i = 0; i < count; i++) {
            int row = first + i;
            int y = height < 0 ? row : image.getHeight() - 1 - row;
            for (int x = 0; x < Math.min(width, image.getWidth()); x++) {
                int argb = image.getRGB(x, y);
                int p = x * bpp / 8;
                line[p] = (byte) argb;
                line[p + 1] = (byte) (argb >> 8);
                line[p + 2] = (byte) (argb >> 16);
                if (bpp == 32) {
                    line[p + 3] = bitmap.alpha ? (byte) (argb >>> 24) : 0;
                }
            }
            out.write((long) i * stride, line, 0, stride);
        }
        set(ret, Math.max(count, 0));
    }

    public void DeleteObject(Parameter ret, Parameter object) {
        set(ret, val(object) != STOCK_BITMAP && HANDLES.remove(val(object)) != null ? 1 : 0);
    }

    /** Describes a bitmap as a BITMAP (32 bytes); never as a DIBSECTION. */
    public void GetObjectW(Parameter ret, Parameter object, Parameter size, Parameter buffer) {
        Bitmap bitmap = get(object, Bitmap.class);
        com.sun.jna.Pointer m = mem(buffer);
        int width = bitmap.image.getWidth();
        m.write(0, new int[]{0, width, bitmap.image.getHeight(), (width * bitmap.bits + 15) / 16 * 2}, 0, 4);
        m.setShort(16, (short) 1);
        m.setShort(18, (short) bitmap.bits);
        set(ret, 32);
    }

    /** The previous origin is not reported. */
    public void SetWindowOrgEx(Parameter ret, Parameter dc, Parameter x, Parameter y, Parameter previous) {
        Dc target = get(dc, Dc.class);
        target.orgX = (int) val(x);
        target.orgY = (int) val(y);
        set(ret, 1);
    }
}
