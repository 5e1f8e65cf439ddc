package com.teamdev.jxcapture;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Callback;
import com.jniwrapper.DataBufferFactory;
import com.jniwrapper.Int;
import com.jniwrapper.Library;
import com.jniwrapper.LongInt;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt8;
import com.jniwrapper.ULongInt;

import java.awt.Point;
import java.awt.Rectangle;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static access to the X server through Xlib: windows, their properties, geometry and images.
 */
public final class ScreenCapture {
    /** AllPlanes. */
    public static final long PLANE_MASK = -1L;
    /** ZPixmap. */
    public static final int IMAGE_FORMAT = 2;

    private static final Logger logger = LoggerFactory.getLogger(ScreenCapture.class);
    private static final Library x11 = new Library("X11");
    /**
     * Kept for the life of the process: Xlib calls it on any failed request, and the default
     * handler would end the process.
     */
    private static final ErrorHandler errorHandler = new ErrorHandler();

    static {
        // Displays are shared between threads (a window's bounds are read on the grabber thread).
        x11.getFunction("XInitThreads").invoke(new Int());
        x11.getFunction("XSetErrorHandler").invoke(new Pointer.Void(), errorHandler);
    }

    private ScreenCapture() {
    }

    /**
     * @param name display name, or null for $DISPLAY
     */
    public static XDisplay openDisplay(String name) {
        final Pointer.Void display = new Pointer.Void();
        x11.getFunction("XOpenDisplay").invoke(display, name == null ? null : new AnsiString(name));
        if (display.isNull()) {
            throw new IllegalStateException("Cannot open display " + (name != null ? name : System.getenv("DISPLAY")));
        }
        return new XDisplay(display);
    }

    public static void closeDisplay(XDisplay handle) {
        if (handle != null && handle.getPointer() != null) {
            x11.getFunction("XCloseDisplay").invoke(new Int(), handle.getPointer());
            handle.close();
        }
    }

    private static Pointer.Void display(XDisplay handle) {
        if (handle.getPointer() == null) {
            throw new IllegalStateException("Display is closed");
        }
        return handle.getPointer();
    }

    /**
     * The atom (a C unsigned long) of the name, created when missing.
     */
    public static ULongInt internAtom(XDisplay handle, String name) {
        final ULongInt atom = new ULongInt();
        x11.getFunction("XInternAtom").invoke(atom, display(handle), new AnsiString(name), new Int(0));
        return atom;
    }

    public static XWindowId getRootWindow(XDisplay handle) {
        final XWindowId root = new XWindowId();
        x11.getFunction("XDefaultRootWindow").invoke(root, display(handle));
        return root;
    }

    /**
     * Reads the whole property. A missing property gives count 0 and a NULL data pointer.
     */
    public static PropertyValue getWindowProperty(XDisplay handle, XWindowId window, String property) {
        final Int status = new Int();
        final Pointer.Void data = new Pointer.Void();
        final ULongInt count = new ULongInt();
        x11.getFunction("XGetWindowProperty").invoke(status, display(handle), window, internAtom(handle, property),
                new LongInt(0), new LongInt(Integer.MAX_VALUE), new Int(0), new ULongInt(0),
                new Pointer(new ULongInt()), new Pointer(new Int()), new Pointer(count), new Pointer(new ULongInt()),
                new Pointer(data));
        final PropertyValue value = new PropertyValue();
        if (status.getValue() == 0 && !data.isNull()) {
            value.count = count.getValue();
            value.data = data;
        }
        return value;
    }

    public static void freeProperty(Pointer.Void data) {
        free(data.getValue());
    }

    /**
     * XFree; 0 is ignored.
     */
    public static void free(long address) {
        if (address != 0) {
            x11.getFunction("XFree").invoke(new Int(), new Pointer.Void(address));
        }
    }

    /**
     * The UTF-8 _NET_WM_NAME, else WM_NAME; null when the window has neither.
     */
    public static String getWindowTitle(XDisplay handle, XWindowId window) {
        final PropertyValue name = getWindowProperty(handle, window, "_NET_WM_NAME");
        if (name.count > 0) {
            final PrimitiveArray bytes = new PrimitiveArray(UInt8.class, (int) name.count);
            name.data.castTo(new Pointer(bytes));
            freeProperty(name.data);
            return new String(bytes.toByteArray(), Charset.forName("UTF-8"));
        }
        freeProperty(name.data);
        final Pointer.Void text = new Pointer.Void();
        x11.getFunction("XFetchName").invoke(new Int(), display(handle), window, new Pointer(text));
        final String title = AnsiString.readFrom(text.getValue());
        free(text.getValue());
        return title;
    }

    public static Point translateCoordinates(XDisplay handle, XWindowId src, XWindowId dest, Point point) {
        final Int x = new Int();
        final Int y = new Int();
        x11.getFunction("XTranslateCoordinates").invoke(new Int(), display(handle), src, dest, new Int(point.x),
                new Int(point.y), new Pointer(x), new Pointer(y), new Pointer(new XWindowId()));
        return new Point((int) x.getValue(), (int) y.getValue());
    }

    /**
     * Position relative to the parent and size of the window; empty when the window is gone.
     */
    public static Rectangle getWindowBounds(XDisplay handle, XWindowId window) {
        final Int x = new Int();
        final Int y = new Int();
        final UInt width = new UInt();
        final UInt height = new UInt();
        x11.getFunction("XGetGeometry").invoke(new Int(), display(handle), window, new Pointer(new XWindowId()),
                new Pointer(x), new Pointer(y), new Pointer(width), new Pointer(height), new Pointer(new UInt()),
                new Pointer(new UInt()));
        return new Rectangle((int) x.getValue(), (int) y.getValue(), (int) width.getValue(), (int) height.getValue());
    }

    public static Rectangle getBounds(XDisplay handle, XWindowId drawable) {
        return getWindowBounds(handle, drawable);
    }

    /**
     * @return null when X refuses the request (for example for an unmapped window)
     */
    public static RawFrame getImage(XDisplay handle, XWindowId drawable, int x, int y, int width, int height, long planeMask, int format) {
        final Pointer.Void image = new Pointer.Void();
        x11.getFunction("XGetImage").invoke(image, display(handle), drawable, new Int(x), new Int(y), new UInt(width),
                new UInt(height), new ULongInt(planeMask), new Int(format));
        return image.isNull() ? null : new RawFrame(image.getValue());
    }

    public static void destroyImage(RawFrame frame) {
        x11.getFunction("XDestroyImage").invoke(new Int(), new Pointer.Void(frame.getAddress()));
    }

    /**
     * int handler(Display*, XErrorEvent*): logs the error and lets the failed call return.
     */
    private static final class ErrorHandler extends Callback {
        private final Pointer.Void display = new Pointer.Void();
        private final Pointer.Void event = new Pointer.Void();
        private final Int result = new Int();

        ErrorHandler() {
            init(new Parameter[]{display, event}, result);
        }

        public void callback() {
            // XErrorEvent on LP64: error_code@32, request_code@33.
            final byte[] codes = DataBufferFactory.getInstance().createExternMemoryBuffer(event.getValue(), 34).readByteArray(32, 2);
            logger.debug("X error " + (codes[0] & 0xff) + " in request " + (codes[1] & 0xff));
            result.setValue(0);
        }
    }
}
