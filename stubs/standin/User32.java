// Stands in for Windows user32: windows are this JVM's AWT windows (plus the desktop), the cursor is a
// placeholder square with hot spot 0,0 at the real pointer position, the clipboard is the AWT clipboard,
// and the low-level keyboard hook is fed from the AWT key events of this JVM.
package standin;

import com.jniwrapper.Callback;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.nio.charset.Charset;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class User32 {
    /** A cursor or icon: an ARGB image with its hot spot. */
    static final class Icon {
        final BufferedImage image;
        final int hotX, hotY;

        Icon(BufferedImage image, int hotX, int hotY) {
            this.image = image;
            this.hotX = hotX;
            this.hotY = hotY;
        }
    }

    /** A WH_KEYBOARD_LL hook and the message queue of the thread that installed it. */
    static final class Hook {
        final Callback proc;
        final BlockingQueue<long[]> queue;

        Hook(Callback proc, BlockingQueue<long[]> queue) {
            this.proc = proc;
            this.queue = queue;
        }
    }

    static final long DESKTOP = Gdi32.put("desktop");
    private static final long CURSOR;
    private static final Map<Window, Long> WINDOWS = new IdentityHashMap<Window, Long>();
    private static final Map<Thread, BlockingQueue<long[]>> QUEUES = new ConcurrentHashMap<Thread, BlockingQueue<long[]>>();
    private static Thread clipboardOwner;
    private static boolean keysListened;

    static {
        BufferedImage square = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 100; i++) {
            square.setRGB(i % 10, i / 10, 0xFFFF0000);
        }
        CURSOR = Gdi32.put(new Icon(square, 0, 0));
    }

    static synchronized long hwnd(Window window) {
        Long handle = WINDOWS.get(window);
        if (handle == null) {
            WINDOWS.put(window, handle = Gdi32.put(window));
        }
        return handle;
    }

    /** Screen bounds of a window or of the desktop; null for an unknown or hidden window. */
    static Rectangle bounds(Parameter hwnd) {
        if (Gdi32.val(hwnd) == DESKTOP) {
            return Gdi32.screenBounds();
        }
        Window window = Gdi32.get(hwnd, Window.class);
        return window == null || !window.isShowing() ? null : new Rectangle(window.getLocationOnScreen(), window.getSize());
    }

    /** Calls a callback with the given argument values; returns its return value. */
    static long fire(Callback callback, long... arguments) {
        for (int i = 0; i < arguments.length; i++) {
            Gdi32.set(callback.getArguments()[i], arguments[i]);
        }
        callback.callback();
        return Gdi32.val(callback.getReturnValue());
    }

    public long GetDC(Parameter ret, Parameter hwnd) {
        Window window = Gdi32.get(hwnd, Window.class);
        if (Gdi32.val(hwnd) != 0 && Gdi32.val(hwnd) != DESKTOP && window == null) {
            return 1400;
        }
        Gdi32.set(ret, Gdi32.put(new Gdi32.Dc(false, window)));
        return 0;
    }

    public void ReleaseDC(Parameter ret, Parameter hwnd, Parameter dc) {
        Gdi32.set(ret, Gdi32.HANDLES.remove(Gdi32.val(dc)) != null ? 1 : 0);
    }

    public void IsWindow(Parameter ret, Parameter hwnd) {
        Window window = Gdi32.get(hwnd, Window.class);
        Gdi32.set(ret, Gdi32.val(hwnd) == DESKTOP || window != null && window.isDisplayable() ? 1 : 0);
    }

    public void IsWindowVisible(Parameter ret, Parameter hwnd) {
        Gdi32.set(ret, bounds(hwnd) != null ? 1 : 0);
    }

    public long GetWindowRect(Parameter ret, Parameter hwnd, Parameter rect) {
        Rectangle r = bounds(hwnd);
        if (r == null) {
            return 1400;
        }
        int[] ltrb = {r.x, r.y, r.x + r.width, r.y + r.height};
        Gdi32.mem(rect).write(0, ltrb, 0, 4);
        Gdi32.set(ret, 1);
        return 0;
    }

    /** Paints the window (printAll) or the screen at the DC's logical 0,0. */
    public long PrintWindow(Parameter ret, Parameter hwnd, Parameter dc, Parameter flags) {
        Rectangle r = bounds(hwnd);
        Gdi32.Dc target = Gdi32.get(dc, Gdi32.Dc.class);
        if (r == null || target == null || !target.memory) {
            return 1400;
        }
        final BufferedImage image;
        if (Gdi32.val(hwnd) == DESKTOP) {
            image = Gdi32.screen(r);
        } else {
            final Window window = Gdi32.get(hwnd, Window.class);
            image = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_ARGB);
            Gdi32.onEventThread(() -> {
                java.awt.Graphics g = image.getGraphics();
                window.printAll(g);
                g.dispose();
            });
        }
        Gdi32.draw(target, image, 0, 0, r.width, r.height, false);
        Gdi32.set(ret, 1);
        return 0;
    }

    public long GetCursorInfo(Parameter ret, Parameter info) {
        com.sun.jna.Pointer m = Gdi32.mem(info);
        if (m.getInt(0) != 24) {
            return 87;
        }
        Point p = MouseInfo.getPointerInfo().getLocation();
        m.setInt(4, 1);
        m.setLong(8, CURSOR);
        m.setInt(16, p.x);
        m.setInt(20, p.y);
        Gdi32.set(ret, 1);
        return 0;
    }

    public void GetCursorPos(Parameter ret, Parameter point) {
        Point p = MouseInfo.getPointerInfo().getLocation();
        Gdi32.mem(point).write(0, new int[]{p.x, p.y}, 0, 2);
        Gdi32.set(ret, 1);
    }

    /** New mask (white where transparent) and colour bitmaps, owned by the caller. */
    public long GetIconInfo(Parameter ret, Parameter icon, Parameter info) {
        Icon source = Gdi32.get(icon, Icon.class);
        if (source == null) {
            return 1402;
        }
        int w = source.image.getWidth();
        int h = source.image.getHeight();
        Gdi32.Bitmap mask = new Gdi32.Bitmap(w, h, 1);
        Gdi32.Bitmap color = new Gdi32.Bitmap(w, h, 32);
        color.alpha = true;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = source.image.getRGB(x, y);
                mask.image.setRGB(x, y, argb >>> 24 == 0 ? 0xFFFFFFFF : 0xFF000000);
                color.image.setRGB(x, y, argb);
            }
        }
        com.sun.jna.Pointer m = Gdi32.mem(info);
        m.setInt(0, source == Gdi32.HANDLES.get(CURSOR) ? 0 : 1);
        m.setInt(4, source.hotX);
        m.setInt(8, source.hotY);
        m.setLong(16, Gdi32.put(mask));
        m.setLong(24, Gdi32.put(color));
        Gdi32.set(ret, 1);
        return 0;
    }

    public void DrawIconEx(Parameter ret, Parameter dc, Parameter x, Parameter y, Parameter icon, Parameter cx,
                           Parameter cy, Parameter step, Parameter brush, Parameter flags) {
        Icon source = Gdi32.get(icon, Icon.class);
        int w = (int) Gdi32.val(cx);
        int h = (int) Gdi32.val(cy);
        Gdi32.draw(Gdi32.get(dc, Gdi32.Dc.class), source.image, (int) Gdi32.val(x), (int) Gdi32.val(y),
                w == 0 ? source.image.getWidth() : w, h == 0 ? source.image.getHeight() : h, true);
        Gdi32.set(ret, 1);
    }

    public void GetSystemMetrics(Parameter ret, Parameter index) {
        Rectangle screen = Gdi32.screenBounds();
        switch ((int) Gdi32.val(index)) {
            case 0: case 78: Gdi32.set(ret, screen.width); break;
            case 1: case 79: Gdi32.set(ret, screen.height); break;
            case 13: case 14: Gdi32.set(ret, 32); break;
            default: Gdi32.set(ret, 0);
        }
    }

    public synchronized long OpenClipboard(Parameter ret, Parameter owner) {
        if (clipboardOwner != null && clipboardOwner != Thread.currentThread()) {
            return 5;
        }
        clipboardOwner = Thread.currentThread();
        Gdi32.set(ret, 1);
        return 0;
    }

    public synchronized long EmptyClipboard(Parameter ret) {
        if (clipboardOwner != Thread.currentThread()) {
            return 1418;
        }
        Gdi32.set(ret, 1);
        return 0;
    }

    /** CF_BITMAP only: the pixels are copied at once onto the AWT clipboard. */
    public synchronized long SetClipboardData(Parameter ret, Parameter format, Parameter data) {
        Gdi32.Bitmap bitmap = Gdi32.get(data, Gdi32.Bitmap.class);
        if (clipboardOwner != Thread.currentThread() || Gdi32.val(format) != 2 || bitmap == null) {
            return clipboardOwner != Thread.currentThread() ? 1418 : 87;
        }
        final BufferedImage copy = new BufferedImage(bitmap.image.getWidth(), bitmap.image.getHeight(), BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(bitmap.image, 0, 0, null);
        if (!GraphicsEnvironment.isHeadless()) {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
                public DataFlavor[] getTransferDataFlavors() {
                    return new DataFlavor[]{DataFlavor.imageFlavor};
                }

                public boolean isDataFlavorSupported(DataFlavor flavor) {
                    return DataFlavor.imageFlavor.equals(flavor);
                }

                public Object getTransferData(DataFlavor flavor) {
                    return copy;
                }
            }, null);
        }
        Gdi32.set(ret, Gdi32.val(data));
        return 0;
    }

    public synchronized void CloseClipboard(Parameter ret) {
        boolean open = clipboardOwner == Thread.currentThread();
        clipboardOwner = open ? null : clipboardOwner;
        Gdi32.set(ret, open ? 1 : 0);
    }

    /** IMAGE_BITMAP only, at the same size. */
    public long CopyImage(Parameter ret, Parameter image, Parameter type, Parameter cx, Parameter cy, Parameter flags) {
        Gdi32.Bitmap source = Gdi32.get(image, Gdi32.Bitmap.class);
        if (source == null || Gdi32.val(type) != 0) {
            return 6;
        }
        Gdi32.Bitmap copy = new Gdi32.Bitmap(source.image.getWidth(), source.image.getHeight(), source.bits);
        copy.image.getGraphics().drawImage(source.image, 0, 0, null);
        Gdi32.set(ret, Gdi32.put(copy));
        return 0;
    }

    /** The focused or else the last listed showing window under the point, or 0. */
    public void WindowFromPoint(Parameter ret, Structure point) {
        Point p = new Point(point.getNativeMemory().getInt(0), point.getNativeMemory().getInt(4));
        Window hit = null;
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && new Rectangle(window.getLocationOnScreen(), window.getSize()).contains(p)
                    && (hit == null || !hit.isFocused())) {
                hit = window;
            }
        }
        Gdi32.set(ret, hit == null ? 0 : hwnd(hit));
    }

    public void GetDesktopWindow(Parameter ret) {
        Gdi32.set(ret, DESKTOP);
    }

    public void EnumWindows(Parameter ret, Callback proc, Parameter data) {
        for (Window window : Window.getWindows()) {
            if (window.isDisplayable() && fire(proc, hwnd(window), Gdi32.val(data)) == 0) {
                break;
            }
        }
        Gdi32.set(ret, 1);
    }

    static String title(Parameter hwnd) {
        Window window = Gdi32.get(hwnd, Window.class);
        String title = window instanceof Frame ? ((Frame) window).getTitle() : window instanceof Dialog ? ((Dialog) window).getTitle() : null;
        return title == null ? "" : title;
    }

    public void GetWindowTextLengthW(Parameter ret, Parameter hwnd) {
        Gdi32.set(ret, title(hwnd).length());
    }

    public void GetWindowTextW(Parameter ret, Parameter hwnd, Parameter buffer, Parameter max) {
        String title = title(hwnd);
        title = title.substring(0, Math.max(0, Math.min(title.length(), (int) Gdi32.val(max) - 1)));
        byte[] bytes = (title + '\0').getBytes(Charset.forName("UTF-16LE"));
        Gdi32.mem(buffer).write(0, bytes, 0, bytes.length);
        Gdi32.set(ret, title.length());
    }

    public void RedrawWindow(Parameter ret, Parameter hwnd, Parameter rect, Parameter region, Parameter flags) {
        Window window = Gdi32.get(hwnd, Window.class);
        if (window != null) {
            window.repaint();
        }
        Gdi32.set(ret, 1);
    }

    /** Messages to capture windows go to the avicap32 stand-in; others return 0. */
    public long SendMessageW(Parameter ret, Parameter hwnd, Parameter message, Parameter wParam, Parameter lParam) {
        Avicap32.CaptureWindow window = Gdi32.get(hwnd, Avicap32.CaptureWindow.class);
        Gdi32.set(ret, window == null ? 0 : window.message((int) Gdi32.val(message), Gdi32.val(wParam), lParam));
        return 0;
    }

    public void DestroyWindow(Parameter ret, Parameter hwnd) {
        Gdi32.set(ret, Gdi32.get(hwnd, Avicap32.CaptureWindow.class) != null && Gdi32.HANDLES.remove(Gdi32.val(hwnd)) != null ? 1 : 0);
    }

    /** WH_KEYBOARD_LL (13) only; its calls are queued to the installing thread, which runs them in GetMessageW. */
    public synchronized long SetWindowsHookExW(Parameter ret, Parameter id, Callback proc, Parameter module, Parameter thread) {
        if (Gdi32.val(id) != 13) {
            return 87;
        }
        QUEUES.putIfAbsent(Thread.currentThread(), new LinkedBlockingQueue<long[]>());
        Gdi32.set(ret, Gdi32.put(new Hook(proc, QUEUES.get(Thread.currentThread()))));
        if (!keysListened) {
            keysListened = true;
            Toolkit.getDefaultToolkit().addAWTEventListener(event -> {
                KeyEvent key = (KeyEvent) event;
                if (key.getID() == KeyEvent.KEY_PRESSED || key.getID() == KeyEvent.KEY_RELEASED) {
                    for (Map.Entry<Long, Object> entry : Gdi32.HANDLES.entrySet()) {
                        if (entry.getValue() instanceof Hook) {
                            ((Hook) entry.getValue()).queue.add(new long[]{entry.getKey(),
                                    key.getID() == KeyEvent.KEY_PRESSED ? 0x100 : 0x101, vk(key)});
                        }
                    }
                }
            }, AWTEvent.KEY_EVENT_MASK);
        }
        return 0;
    }

    /** The Windows virtual-key code of an AWT key event, left and right modifiers told apart. */
    static int vk(KeyEvent key) {
        int right = key.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT ? 1 : 0;
        switch (key.getKeyCode()) {
            case KeyEvent.VK_SHIFT: return 0xA0 + right;
            case KeyEvent.VK_CONTROL: return 0xA2 + right;
            case KeyEvent.VK_ALT: return 0xA4 + right;
            case KeyEvent.VK_ENTER: return 0x0D;
            case KeyEvent.VK_DELETE: return 0x2E;
            case KeyEvent.VK_INSERT: return 0x2D;
            default: return key.getKeyCode();
        }
    }

    public void CallNextHookEx(Parameter ret, Parameter hook, Parameter code, Parameter wParam, Parameter lParam) {
        Gdi32.set(ret, 0);
    }

    public void UnhookWindowsHookEx(Parameter ret, Parameter hook) {
        Gdi32.set(ret, Gdi32.get(hook, Hook.class) != null && Gdi32.HANDLES.remove(Gdi32.val(hook)) != null ? 1 : 0);
    }

    /** Runs the queued hook calls of this thread; no messages are ever posted, so it returns only when interrupted. */
    public void GetMessageW(Parameter ret, Parameter message, Parameter hwnd, Parameter min, Parameter max) {
        BlockingQueue<long[]> queue = QUEUES.get(Thread.currentThread());
        try {
            while (queue != null) {
                long[] call = queue.take();
                Hook hook = (Hook) Gdi32.HANDLES.get(call[0]);
                if (hook != null) {
                    com.sun.jna.Memory info = new com.sun.jna.Memory(24);
                    info.clear();
                    info.setInt(0, (int) call[2]);
                    info.setInt(12, (int) System.currentTimeMillis());
                    fire(hook.proc, 0, call[1], com.sun.jna.Pointer.nativeValue(info));
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Gdi32.set(ret, 0);
    }
}
