/*
 * Exposes each Video for Windows capture driver as a video source whose frames are 24-bit RGB
 * bitmaps. All work on the capture window goes through run onto one single-thread executor:
 * creating it, connecting the driver, grabbing and tearing down. So the window's messages are sent
 * from the thread that created it. connect runs lazily from activate or getData and records width
 * and height. getData reads FrameCallback's unpadded frame right after the grab message returns.
 */
package com.teamdev.jxcapture.video.win;

import com.jniwrapper.Bool;
import com.jniwrapper.Callback;
import com.jniwrapper.DataBufferFactory;
import com.jniwrapper.Int;
import com.jniwrapper.Library;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;
import com.jniwrapper.WideString;
import com.teamdev.jxcapture.BitmapHandle;
import com.teamdev.jxcapture.BitmapInfo;
import com.teamdev.jxcapture.BitmapInfoHeader;
import com.teamdev.jxcapture.image.win.BitmapType;
import com.teamdev.jxcapture.image.win.ImmutableBitmap;
import com.teamdev.jxcapture.video.VideoSource;
import com.teamdev.jxdesktop.win32.Handle;
import com.teamdev.jxdesktop.win32.Win32Exception;
import com.teamdev.jxdesktop.win32.ui.User32;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A video capture device (Video for Windows). The device is connected while the source is active or
 * from the first getData(); every call on its capture window runs on one thread, which owns the window.
 */
public final class VideoCaptureImpl extends VideoSource {

    private static final Library avicap32 = new Library("avicap32");

    /**
     * Message ids for the avicap32 capture window, sent by send through SendMessageW.
     */
    private static final int WM_CAP_SET_CALLBACK_FRAME = 0x405;
    private static final int WM_CAP_DRIVER_CONNECT = 0x40A;
    private static final int WM_CAP_DRIVER_DISCONNECT = 0x40B;
    private static final int WM_CAP_GET_VIDEOFORMAT = 0x42C;
    private static final int WM_CAP_SET_VIDEOFORMAT = 0x42D;
    private static final int WM_CAP_GRAB_FRAME_NOSTOP = 0x43D;

    private final int index;
    /**
     * This executor owns the window. It is null until the first run and again after deactivate.
     */
    private ExecutorService thread;
    /**
     * A null window means not connected, and connect uses it as its done flag.
     */
    private Handle window;
    private FrameCallback frameCallback;
    /**
     * The frame size the driver reports after the switch to 24-bit RGB. FrameCallback and getData
     * read it.
     */
    private int width;
    private int height;

    private VideoCaptureImpl(int index, String name) {
        super(name, true);
        this.index = index;
    }

    /**
     * The installed capture drivers (capGetDriverDescription, indices 0 to 9).
     */
    public static List<VideoSource> getVideoCaptureSources() {
        List<VideoSource> sources = new ArrayList<VideoSource>();
        // Driver indices with no driver are skipped, so index is the driver index, not the
        // position in the list.
        for (int i = 0; i < 10; i++) {
            PrimitiveArray name = new PrimitiveArray(UInt8.class, 160);
            PrimitiveArray version = new PrimitiveArray(UInt8.class, 160);
            Bool found = new Bool();
            avicap32.getFunction("capGetDriverDescriptionW").invoke(found, new UInt(i), name, new Int(160), version, new Int(160));
            if (found.getValue()) {
                sources.add(new VideoCaptureImpl(i, WideString.readFrom(new Pointer(name).getPointerHandle())));
            }
        }
        return sources;
    }

    @Override
    public void activate() {
        // Connects before the source is marked active, so a failed connect leaves it inactive.
        run(new Callable<Object>() {
            public Object call() {
                connect();
                return null;
            }
        });
        super.activate();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // Teardown runs only if some run has created an executor.
        if (thread != null) {
            run(new Callable<Object>() {
                public Object call() {
                    // Unregisters the frame callback before disconnecting and destroying the
                    // window, all on the owning thread.
                    send(WM_CAP_SET_CALLBACK_FRAME, 0, null);
                    send(WM_CAP_DRIVER_DISCONNECT, 0, null);
                    User32.getInstance().getFunction("DestroyWindow").invoke(new Bool(), window);
                    window = null;
                    return null;
                }
            });
            // The next run starts a new executor, and connect builds a new window because window
            // is null.
            thread.shutdown();
            thread = null;
        }
    }

    /**
     * Grabs the current frame.
     *
     * @return a new ImmutableBitmap (RGB24) the caller deletes.
     */
    @Override
    public Object getData() {
        byte[] frame = run(new Callable<byte[]>() {
            public byte[] call() {
                connect();
                // Cleared first so that a frame from an earlier grab is not returned when this
                // grab delivers none.
                frameCallback.frame = null;
                send(WM_CAP_GRAB_FRAME_NOSTOP, 0, null);
                return frameCallback.frame;
            }
        });
        if (frame == null) {
            throw new IllegalStateException("No frame from " + getName());
        }
        // frame holds width * 3 * height bytes, which matches the 3 bytes per pixel of RGB24.
        return new ImmutableBitmap(frame, true, width, height, BitmapType.RGB24);
    }

    /**
     * synchronized so that two callers cannot both create an executor, and get() blocks until the
     * task ends. A RuntimeException from the task reaches the caller unchanged, and other causes
     * are wrapped.
     */
    private synchronized <T> T run(Callable<T> task) {
        if (thread == null) {
            thread = Executors.newSingleThreadExecutor();
        }
        try {
            return thread.submit(task).get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens the capture window, connects the driver and asks it for 24-bit RGB frames.
     */
    private void connect() {
        if (window != null) {
            return;
        }
        Handle hwnd = new Handle();
        // Style 0 and no parent. The window is only a message target, and the frame size comes
        // from the driver format.
        long error = avicap32.getFunction("capCreateCaptureWindowW").invoke(hwnd, new Parameter[]{new WideString(""),
                new UInt32(0), new Int(0), new Int(0), new Int(320), new Int(240), null, new Int(0)});
        if (hwnd.isNull()) {
            throw new Win32Exception(error, "Failed to create a capture window");
        }
        // Stored before the messages, because send addresses window.
        window = hwnd;
        BitmapInfo format = new BitmapInfo();
        // Both messages return 0 on failure. The driver's format is read first, so only depth and
        // compression change below and its frame size is kept.
        if (send(WM_CAP_DRIVER_CONNECT, index, null) == 0 || send(WM_CAP_GET_VIDEOFORMAT, format.getLength(), new Pointer(format)) == 0) {
            throw new IllegalStateException("Failed to connect " + getName());
        }
        BitmapInfoHeader header = format.getHeader();
        header.setBitCount(24);
        header.setCompression(BitmapHandle.Compression.RGB);
        // A size of 0 is allowed for uncompressed RGB, so the image size is left for the driver to
        // work out.
        header.setSizeImage(0);
        if (send(WM_CAP_SET_VIDEOFORMAT, format.getLength(), new Pointer(format)) == 0) {
            throw new IllegalStateException("No 24-bit RGB frames from " + getName());
        }
        width = (int) header.getWidth();
        // A negative height marks a top-down bitmap, so its magnitude is used.
        height = (int) Math.abs(header.getHeight());
        frameCallback = new FrameCallback();
        // Registered after width and height are set, because the callback reads them.
        send(WM_CAP_SET_CALLBACK_FRAME, 0, frameCallback);
        setSize(new Dimension(width, height));
    }

    private long send(int message, long wParam, Parameter lParam) {
        Pointer.Void result = new Pointer.Void();
        User32.getInstance().getFunction("SendMessageW").invoke(result, window, new UInt(message), new Pointer.Void(wParam), lParam);
        return result.getValue();
    }

    public boolean equals(Object o) {
        // Two sources are equal when they use the same driver index, whatever their names.
        return o instanceof VideoCaptureImpl && ((VideoCaptureImpl) o).index == index;
    }

    public int hashCode() {
        return index;
    }

    /**
     * The start of VIDEOHDR: lpData, dwBufferLength, dwBytesUsed.
     */
    public static final class VideoHeader extends Structure {
        /**
         * The field order matches the start of VIDEOHDR, and only these three fields are read.
         */
        private final Pointer.Void data = new Pointer.Void();
        private final UInt32 bufferLength = new UInt32();
        private final UInt32 bytesUsed = new UInt32();

        public VideoHeader() {
            init(new Parameter[]{data, bufferLength, bytesUsed});
        }
    }

    /**
     * The frame callback: copies the bottom-up frame without its row padding.
     */
    private final class FrameCallback extends Callback {
        private final Handle hwnd = new Handle();
        private final Pointer.Void header = new Pointer.Void();
        private byte[] frame;

        FrameCallback() {
            // The parameters are the window and the header pointer, with a pointer-sized return.
            init(new Parameter[]{hwnd, header}, new Pointer.Void());
        }

        public void callback() {
            VideoHeader videoHeader = new VideoHeader();
            header.castTo(new Pointer(videoHeader));
            // Rows are padded to 4 bytes. For width 321, 963 + 3 = 966, and masking with ~3 gives
            // a stride of 964.
            int stride = (width * 3 + 3) & ~3;
            // stride * height bytes are read from the driver's buffer, which is bytesUsed long.
            byte[] data = DataBufferFactory.getInstance().createExternMemoryBuffer(videoHeader.data.getValue(),
                    (int) videoHeader.bytesUsed.getValue()).readByteArray(0, stride * height);
            byte[] rows = new byte[width * 3 * height];
            // Copies width * 3 bytes of each row and drops the padding. The rows keep their
            // bottom-up order.
            for (int y = 0; y < height; y++) {
                System.arraycopy(data, y * stride, rows, y * width * 3, width * 3);
            }
            frame = rows;
        }
    }
}
