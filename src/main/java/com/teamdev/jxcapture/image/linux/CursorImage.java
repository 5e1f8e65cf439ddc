package com.teamdev.jxcapture.image.linux;

import com.jniwrapper.DataBufferFactory;
import com.jniwrapper.Int;
import com.jniwrapper.Library;
import com.jniwrapper.Pointer;
import com.teamdev.jxcapture.RawFrame;
import com.teamdev.jxcapture.ScreenCapture;
import com.teamdev.jxcapture.XDisplay;

import java.awt.Rectangle;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The current cursor image, taken with the XFixes extension.
 */
public class CursorImage {
    private static final Library xfixes = new Library("Xfixes");
    /** Null until the extension has been asked for. */
    private static Boolean available;

    private long address;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    /** Premultiplied ARGB. */
    private final int[] pixels;

    private CursorImage(long address) {
        this.address = address;
        final DataBufferFactory memory = DataBufferFactory.getInstance();
        // XFixesCursorImage on LP64: short x, y; unsigned short width, height, xhot, yhot;
        // unsigned long* pixels@24.
        final ByteBuffer header = ByteBuffer.wrap(memory.createExternMemoryBuffer(address, 32).readByteArray(0, 32)).order(ByteOrder.nativeOrder());
        width = header.getShort(4) & 0xffff;
        height = header.getShort(6) & 0xffff;
        x = header.getShort(0) - (header.getShort(8) & 0xffff);
        y = header.getShort(2) - (header.getShort(10) & 0xffff);
        // One C unsigned long per pixel, the colour in its low 32 bits.
        final int size = width * height * 8;
        final ByteBuffer data = ByteBuffer.wrap(memory.createExternMemoryBuffer(header.getLong(24), size).readByteArray(0, size)).order(ByteOrder.nativeOrder());
        pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (int) data.getLong(i * 8);
        }
    }

    /**
     * @return the cursor, or null when the server lacks XFixes
     */
    public static synchronized CursorImage grab(XDisplay display) {
        if (available == null) {
            final Int result = new Int();
            try {
                xfixes.getFunction("XFixesQueryExtension").invoke(result, display.getPointer(), new Pointer(new Int()), new Pointer(new Int()));
            } catch (UnsatisfiedLinkError e) {
                // No libXfixes: no cursor.
            }
            available = result.getValue() != 0;
        }
        if (!available) {
            return null;
        }
        final Pointer.Void image = new Pointer.Void();
        xfixes.getFunction("XFixesGetCursorImage").invoke(image, display.getPointer());
        return image.isNull() ? null : new CursorImage(image.getValue());
    }

    /**
     * Blends the cursor into the frame, whose top-left corner lies at the origin's location on
     * the screen.
     */
    public void attachTo(RawFrame frame, Rectangle origin) {
        final int[] target = frame.getPixels();
        for (int row = 0; row < height; row++) {
            final int fy = y - origin.y + row;
            for (int column = 0; column < width; column++) {
                final int fx = x - origin.x + column;
                if (fx < 0 || fy < 0 || fx >= frame.getWidth() || fy >= frame.getHeight()) {
                    continue;
                }
                final int source = pixels[row * width + column];
                final int inverse = 255 - (source >>> 24);
                final int background = target[fy * frame.getWidth() + fx];
                int result = 0;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    final int channel = ((source >> shift) & 0xff) + ((background >> shift) & 0xff) * inverse / 255;
                    result |= Math.min(channel, 255) << shift;
                }
                target[fy * frame.getWidth() + fx] = result;
            }
        }
    }

    public void release() {
        ScreenCapture.free(address);
        address = 0;
    }
}
