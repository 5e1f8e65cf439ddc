/*
 * Wraps a GDI bitmap handle and moves its pixels between native memory and Java images. toImage
 * and setDIBytes both describe the pixels with the same top-down 32-bit header from topDown32, and
 * both borrow a screen DC that they release in finally. The size field must be set, by setSize
 * from a subclass or by loadFromFile, before either of them runs, because both read it.
 * getBitmapInfoHeader asks GetObject for a DIBSECTION and falls back to the plain BITMAP
 * description.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.Bool;
import com.jniwrapper.Function;
import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt8;
import com.jniwrapper.WideString;
import com.jniwrapper.util.EnumItem;
import com.teamdev.jxdesktop.win32.Size;
import com.teamdev.jxdesktop.win32.Win32Exception;
import com.teamdev.jxdesktop.win32.ui.User32;

import java.awt.image.BufferedImage;

/**
 * A bitmap handle (HBITMAP) with access to its device-independent bits.
 */
public class BitmapHandle extends NativeBase {

    /**
     * Looked up once when the class loads; getDIBits reuses it on each call.
     */
    public static final Function FUNCTION_GET_DIBITS = Gdi32Library.getInstance().getFunction("GetDIBits");

    /**
     * The biCompression values.
     */
    public static final class Compression extends EnumItem {
        public static final Compression RGB = new Compression(0);

        private Compression(int value) {
            super(value);
        }
    }

    /**
     * Pixel dimensions; null until setSize runs, and toImage and setDIBytes dereference it.
     */
    private Size size;

    public BitmapHandle() {
    }

    /**
     * GetDIBits.
     *
     * @return the number of scan lines copied, 0 on failure.
     */
    public int getDIBits(DeviceContext dc, int startScan, int scanLines, Pointer bits, BitmapInfo info, int usage) {
        Int lines = new Int();
        FUNCTION_GET_DIBITS.invoke(lines, new Parameter[]{dc, this, new UInt(startScan), new UInt(scanLines), bits,
                new Pointer(info), new UInt(usage)});
        return (int) lines.getValue();
    }

    public void deleteObject() {
        Gdi32Library.getInstance().getFunction("DeleteObject").invoke(new Bool(), this);
        setValue(0);
    }

    /**
     * Copies the pixels of this bitmap, whose size must be set, into an RGB image.
     */
    public BufferedImage toImage() {
        int width = size.getWidth();
        int height = size.getHeight();
        // Four bytes per pixel; 32-bit rows need no padding, so 3x2 pixels take 24 bytes.
        PrimitiveArray bits = new PrimitiveArray(UInt8.class, width * height * 4);
        // A null window gives the screen DC, which GetDIBits uses for the conversion; finally
        // releases it even when the call throws.
        DeviceContext dc = new DeviceContext(null);
        try {
            // The negative height from topDown32 returns rows top first, which is the row order
            // BufferedImage expects; zero copied lines counts as failure.
            if (getDIBits(dc, 0, height, new Pointer(bits), topDown32(width, height), 0) == 0) {
                throw new Win32Exception(0, "GetDIBits failed");
            }
        } finally {
            dc.release();
        }
        byte[] bytes = bits.toByteArray();
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Bytes come as B, G, R, X, and the fourth byte is dropped: bytes 10, 20, 30 at i=0
            // give 0x1E140A. The & 0xFF stops a negative byte from sign-filling the higher bits.
            pixels[i] = (bytes[4 * i + 2] & 0xFF) << 16 | (bytes[4 * i + 1] & 0xFF) << 8 | bytes[4 * i] & 0xFF;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        return image;
    }

    private static BitmapInfo topDown32(int width, int height) {
        BitmapInfo info = new BitmapInfo();
        BitmapInfoHeader header = info.getHeader();
        header.setWidth(width);
        // A negative height asks GDI for top-down rows; a positive one would store the image
        // upside down.
        header.setHeight(-height);
        header.setPlanes(1);
        header.setBitCount(32);
        header.setCompression(Compression.RGB);
        return info;
    }

    /**
     * The header of a DIB section, or one built from the bitmap's description.
     */
    public BitmapInfoHeader getBitmapInfoHeader() {
        DibSection record = new DibSection();
        // A length equal to the whole DIBSECTION means the header part was filled. Otherwise a
        // header is built from the BITMAP part at the record's start.
        if (getObject(this, record) == record.getLength()) {
            return record.getHeader();
        }
        BitmapObject bitmap = record.getBitmap();
        BitmapInfoHeader header = new BitmapInfoHeader();
        header.setWidth(bitmap.getWidth());
        header.setHeight(bitmap.getHeight());
        header.setPlanes(1);
        header.setBitCount(bitmap.getBitCount());
        return header;
    }

    /**
     * Replaces the pixels with top-down 32-bit BGRX rows (SetDIBits).
     */
    public void setDIBytes(PrimitiveArray bytes) {
        DeviceContext dc = new DeviceContext(null);
        try {
            Gdi32Library.getInstance().getFunction("SetDIBits").invoke(new Int(), new Parameter[]{dc, this, new UInt(0),
                    new UInt(size.getHeight()), bytes, new Pointer(topDown32(size.getWidth(), size.getHeight())), new UInt(0)});
        } finally {
            dc.release();
        }
    }

    /**
     * Loads a .bmp file into this handle (LoadImage with LR_LOADFROMFILE).
     */
    public void loadFromFile(String fileName) {
        // Type 0 is IMAGE_BITMAP, and zero width and height load the bitmap at its own size; the
        // resulting handle is written into this object.
        long error = User32.getInstance().getFunction("LoadImageW").invoke(this, new Parameter[]{null,
                new WideString(fileName), new UInt(0), new Int(0), new Int(0), new UInt(0x10)});
        if (isNull()) {
            throw new Win32Exception(error, "Failed to load " + fileName);
        }
        BitmapInfoHeader header = getBitmapInfoHeader();
        // A top-down file reports a negative height, so its absolute value becomes the size.
        setSize((int) header.getWidth(), (int) Math.abs(header.getHeight()));
    }

    protected void setSize(int width, int height) {
        size = new Size(width, height);
    }

    public Size getSize() {
        return size;
    }
}
