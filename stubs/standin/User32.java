// Stands in for Windows user32: windows are this JVM's AWT windows (plus the desktop), the cursor is a
// placeholder square with hot spot 0,0 at the real pointer position, the clipboard is the AWT clipboard,
// and the low-level keyboard hook is fed from the AWT key events of this JVM.
package standin;

import static standin.Gdi32.*;

import com.jniwrapper.Callback;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class User32 {
    /** A cursor: an ARGB image with its hot spot at 0,0. */
    static final class Icon {
        final BufferedImage image;

        Icon(BufferedImage image) {
            this.image = image;
        }
    }

    /** A WH_KEYBOARD_LL hook, run by GetMessageW on the thread that installed it. */
    static final class Hook {
        final Callback proc;
        final Thread thread = Thread.currentThread();
        final BlockingQueue<long[]> calls = new LinkedBlockingQueue<long[]>();

        Hook(Callback proc) {
            this.proc = proc;
        }
    }

    static final long DESKTOP = put("desktop");
    private static final long CURSOR;
    private static final Map<Window, Long> WINDOWS = new IdentityHashMap<Window, Long>();
    private static boolean keysListened;

    static {
        BufferedImage square = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 100; i++) {
            square.setRGB(i % 10, i / 10, 0xFFFF0000);
        }
        CURSOR = put(new Icon(square));
    }

    static synchronized long hwnd(Window window) {
        Long handle = WINDOWS.get(window);
        if (handle == null) {
            WINDOWS.put(window, handle = put(window));
        }
        return handle;
    }

    /** Screen bounds of a window or of the desktop; null for an unknown or hidden window. */
    static Rectangle bounds(Parameter hwnd) {
        Window window = get(hwnd, Window.class);
        if (val(hwnd) == DESKTOP) {
            return screenBounds();
        }
        return window == null || !window.isShowing() ? null : new Rectangle(window.getLocationOnScreen(), window.getSize());
    }

    /** Calls a callback with the given argument values; returns its return value. */
    static long fire(Callback callback, long... arguments) {
        for (int i = 0; i < arguments.length; i++) {
            set(callback.getArguments()[i], arguments[i]);
        }
        callback.callback();
        return val(callback.getReturnValue());
    }

    public void GetDC(Parameter ret, Parameter hwnd) {
        set(ret, put(new Gdi32.Dc(false)));
    }

    public void ReleaseDC(Parameter ret, Parameter hwnd, Parameter dc) {
        set(ret, HANDLES.remove(val(dc)) != null ? 1 : 0);
    }

    public void IsWindow(Parameter ret, Parameter hwnd) {
        Window window = get(hwnd, Window.class);
        set(ret, val(hwnd) == DESKTOP || window != null && window.isDisplayable() ? 1 : 0);
    }

    public void IsWindowVisible(Parameter ret, Parameter hwnd) {
        set(ret, bounds(hwnd) != null ? 1 : 0);
    }

    public long GetWindowRect(Parameter ret, Parameter hwnd, Parameter rect) {
        Rectangle r = bounds(hwnd);
        if (r == null) {
            return 1400;
        }
        mem(rect).write(0, new int[]{r.x, r.y, r.x + r.width, r.y + r.height}, 0, 4);
        set(ret, 1);
        return 0;
    }

    /** Paints the window (printAll) or the screen at the DC's logical 0,0. */
    public long PrintWindow(Parameter ret, Parameter hwnd, Parameter dc, Parameter flags) {
        Rectangle r = bounds(hwnd);
        Gdi32.Dc target = get(dc, Gdi32.Dc.class);
        final Window window = get(hwnd, Window.class);
        if (r == null) {
            return 1400;
        }
        final BufferedImage image = window == null ? screen(r) : new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_ARGB);
        if (window != null) {
            onEventThread(() -> window.printAll(image.getGraphics()));
        }
        draw(target, image, 0, 0, r.width, r.height, false);
        set(ret, 1);
        return 0;
    }

    public void GetCursorInfo(Parameter ret, Parameter info) {
        com.sun.jna.Pointer m = mem(info);
        Point p = MouseInfo.getPointerInfo().getLocation();
        m.setInt(4, 1);
        m.setLong(8, CURSOR);
        m.write(16, new int[]{p.x, p.y}, 0, 2);
        set(ret, 1);
    }

    public void GetCursorPos(Parameter ret, Parameter point) {
        Point p = MouseInfo.getPointerInfo().getLocation();
        mem(point).write(0, new int[]{p.x, p.y}, 0, 2);
        set(ret, 1);
    }

    /** New mask (white where transparent) and colour bitmaps, owned by the caller; error 1402 for no icon. */
    public long GetIconInfo(Parameter ret, Parameter icon, Parameter info) {
        Icon source = get(icon, Icon.class);
        if (source == null) {
            return 1402;
        }
        int w = source.image.getWidth(), h = source.image.getHeight();
        Gdi32.Bitmap mask = new Gdi32.Bitmap(w, h, 1);
        Gdi32.Bitmap color = new Gdi32.Bitmap(w, h, 32);
        color.alpha = true;
        int[] pixels = source.image.getRGB(0, 0, w, h, null, 0, w);
        color.image.setRGB(0, 0, w, h, pixels, 0, w);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = pixels[i] >>> 24 == 0 ? 0xFFFFFFFF : 0xFF000000;
        }
        mask.image.setRGB(0, 0, w, h, pixels, 0, w);
        mem(info).write(16, new long[]{put(mask), put(color)}, 0, 2);
        set(ret, 1);
        return 0;
    }

    public void DrawIconEx(Parameter ret, Parameter dc, Parameter x, Parameter y, Parameter icon, Parameter cx,
                           Parameter cy, Parameter step, Parameter brush, Parameter flags) {
        BufferedImage image = get(icon, Icon.class).image;
        int w = (int) val(cx), h = (int) val(cy);
        draw(get(dc, Gdi32.Dc.class), image, (int) val(x), (int) val(y), w == 0 ? image.getWidth() : w,
                h == 0 ? image.getHeight() : h, true);
        set(ret, 1);
    }

    public void GetSystemMetrics(Parameter ret, Parameter index) {
        Rectangle screen = screenBounds();
        int i = (int) val(index);
        set(ret, i == 0 || i == 78 ? screen.width : i == 1 || i == 79 ? screen.height : i == 13 || i == 14 ? 32 : 0);
    }

    public void OpenClipboard(Parameter ret, Parameter owner) {
        set(ret, 1);
    }

    public void EmptyClipboard(Parameter ret) {
        set(ret, 1);
    }

    /** CF_BITMAP only: the pixels are copied at once onto the AWT clipboard. */
    public void SetClipboardData(Parameter ret, Parameter format, Parameter data) {
        Gdi32.Bitmap bitmap = get(data, Gdi32.Bitmap.class);
        final BufferedImage copy = new BufferedImage(bitmap.image.getWidth(), bitmap.image.getHeight(), BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(bitmap.image, 0, 0, null);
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
        set(ret, val(data));
    }

    public void CloseClipboard(Parameter ret) {
        set(ret, 1);
    }

    /** IMAGE_BITMAP only, at the same size. */
    public void CopyImage(Parameter ret, Parameter image, Parameter type, Parameter cx, Parameter cy, Parameter flags) {
        Gdi32.Bitmap source = get(image, Gdi32.Bitmap.class);
        Gdi32.Bitmap copy = new Gdi32.Bitmap(source.image.getWidth(), source.image.getHeight(), source.bits);
        copy.image.getGraphics().drawImage(source.image, 0, 0, null);
        set(ret, put(copy));
    }

    /** The focused or else the last listed showing window under the point, or the desktop. */
    public void WindowFromPoint(Parameter ret, Structure point) {
        Point p = new Point(point.getNativeMemory().getInt(0), point.getNativeMemory().getInt(4));
        Window hit = null;
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && new Rectangle(window.getLocationOnScreen(), window.getSize()).contains(p)
                    && (hit == null || !hit.isFocused())) {
                hit = window;
            }
        }
        set(ret, hit == null ? DESKTOP : hwnd(hit));
    }

    public void GetDesktopWindow(Parameter ret) {
        set(ret, DESKTOP);
    }

    public void EnumWindows(Parameter ret, Callback proc, Parameter data) {
        for (Window window : Window.getWindows()) {
            if (window.isDisplayable() && fire(proc, hwnd(window), val(data)) == 0) {
                break;
            }
        }
        set(ret, 1);
    }

    static String title(Parameter hwnd) {
        Window window = get(hwnd, Window.class);
        return window instanceof Frame ? ((Frame) window).getTitle() : "";
    }

    public void GetWindowTextLengthW(Parameter ret, Parameter hwnd) {
        set(ret, title(hwnd).length());
    }

    public void GetWindowTextW(Parameter ret, Parameter hwnd, Parameter buffer, Parameter max) {
        String title = title(hwnd);
        byte[] bytes = (title + '\0').getBytes(StandardCharsets.UTF_16LE);
        mem(buffer).write(0, bytes, 0, bytes.length);
        set(ret, title.length());
    }

    public void RedrawWindow(Parameter ret, Parameter hwnd, Parameter rect, Parameter region, Parameter flags) {
        Window window = get(hwnd, Window.class);
        if (window != null) {
            window.repaint();
        }
        set(ret, 1);
    }

    /** Messages to capture windows go to the avicap32 stand-in; others return 0. */
    public void SendMessageW(Parameter ret, Parameter hwnd, Parameter message, Parameter wParam, Parameter lParam) {
        Avicap32.CaptureWindow window = get(hwnd, Avicap32.CaptureWindow.class);
        set(ret, window == null ? 0 : window.message((int) val(message), val(wParam), lParam));
    }

    public void DestroyWindow(Parameter ret, Parameter hwnd) {
        set(ret, HANDLES.remove(val(hwnd)) != null ? 1 : 0);
    }

    /** WH_KEYBOARD_LL (13) only. */
    public synchronized void SetWindowsHookExW(Parameter ret, Parameter id, Callback proc, Parameter module, Parameter thread) {
        set(ret, put(new Hook(proc)));
        if (!keysListened) {
            keysListened = true;
            Toolkit.getDefaultToolkit().addAWTEventListener(event -> {
                KeyEvent key = (KeyEvent) event;
                for (Object hook : HANDLES.values()) {
                    if (hook instanceof Hook && key.getID() != KeyEvent.KEY_TYPED) {
                        ((Hook) hook).calls.add(new long[]{key.getID() == KeyEvent.KEY_PRESSED ? 0x100 : 0x101, vk(key)});
                    }
                }
            }, AWTEvent.KEY_EVENT_MASK);
        }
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
        set(ret, 0);
    }

    public void UnhookWindowsHookEx(Parameter ret, Parameter hook) {
        set(ret, HANDLES.remove(val(hook)) != null ? 1 : 0);
    }

    /** Runs this thread's hook calls with a KBDLLHOOKSTRUCT; nothing is ever posted, so it returns only when interrupted. */
    public void GetMessageW(Parameter ret, Parameter message, Parameter hwnd, Parameter min, Parameter max) {
        Hook hook = null;
        for (Object object : HANDLES.values()) {
            hook = object instanceof Hook && ((Hook) object).thread == Thread.currentThread() ? (Hook) object : hook;
        }
        try {
            while (hook != null) {
                long[] call = hook.calls.take();
                com.sun.jna.Memory info = new com.sun.jna.Memory(24);
                info.clear();
                info.write(0, new int[]{(int) call[1], 0, 0, (int) System.currentTimeMillis()}, 0, 4);
                fire(hook.proc, 0, call[0], com.sun.jna.Pointer.nativeValue(info));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        set(ret, 0);
    }
}
