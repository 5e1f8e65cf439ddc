/*
 * Wraps a native XImage by address; the constructor copies its header and pixel bytes out of
 * native memory and converts every pixel to 0xRRGGBB using the image's byte order, depth and
 * channel masks. The native image stays allocated, and getAddress hands it back so
 * ScreenCapture.destroyImage can free it, after which only the Java pixel copy is usable.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.DataBufferFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An XImage taken with XGetImage, with its pixels decoded once into packed RGB.
 */
public final class RawFrame {
    private final long address;
    private final int width;
    private final int height;
    private final int[] pixels;

    RawFrame(long address) {
        this.address = address;
        final DataBufferFactory memory = DataBufferFactory.getInstance();
        // XImage on LP64: width@0, height@4, data@16, byte_order@24, bytes_per_line@44,
        // bits_per_pixel@48, red/green/blue masks@56/64/72.
        final ByteBuffer header = ByteBuffer.wrap(memory.createExternMemoryBuffer(address, 80).readByteArray(0, 80)).order(ByteOrder.nativeOrder());
        width = header.getInt(0);
        height = header.getInt(4);
        final boolean msbFirst = header.getInt(24) == 1;
        final int bytesPerLine = header.getInt(44);
        // Depths below 8 bits give 0 bytes per pixel and are rejected.
        final int bytesPerPixel = header.getInt(48) / 8;
        if (bytesPerPixel == 0) {
            throw new IllegalStateException("Unsupported pixel depth: " + header.getInt(48));
        }
        final long[] masks = {header.getLong(56), header.getLong(64), header.getLong(72)};
        final byte[] data = memory.createExternMemoryBuffer(header.getLong(16), bytesPerLine * height).readByteArray(0, bytesPerLine * height);

        pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                final int offset = y * bytesPerLine + x * bytesPerPixel;
                long value = 0;
                for (int i = 0; i < bytesPerPixel; i++) {
                    final long b = data[offset + i] & 0xff;
                    // Example: bytes 11 22 33 00 give 0x00332211 in LSB-first order and 0x11223300
                    // in MSB-first order.
                    value = msbFirst ? (value << 8) | b : value | (b << (8 * i));
                }
                int rgb = 0;
                for (long mask : masks) {
                    // Masks come in red, green, blue order, so each shift makes room for the next
                    // channel and the result is 0xRRGGBB.
                    rgb = (rgb << 8) | channel(value, mask);
                }
                pixels[y * width + x] = rgb;
            }
        }
    }

    /**
     * The masked channel scaled to 0..255.
     */
    private static int channel(long value, long mask) {
        if (mask == 0) {
            return 0;
        }
        // max is the mask moved down to bit 0: the 5-bit mask 0xF800 gives 31, so a raw 16 scales
        // to 131 and 31 to 255.
        final long max = mask >>> Long.numberOfTrailingZeros(mask);
        return (int) (((value & mask) >>> Long.numberOfTrailingZeros(mask)) * 255 / max);
    }

    long getAddress() {
        return address;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The live pixel rows (0xRRGGBB, row stride = width); the cursor is drawn into them.
     */
    public int[] getPixels() {
        return pixels;
    }
}
