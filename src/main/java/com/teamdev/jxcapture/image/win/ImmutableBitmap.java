/*
 * Wraps a raw pixel buffer as a GDI bitmap. The constructor validates its input and may reverse
 * the row order. It then copies the rows into WORD-aligned form for the native CreateBitmap call
 * and fills a BitmapInfo header with the same size and bit count. The Java-side buffer stays the
 * source for getBytes, toImage and getSubImage, which all use ensureValid to check that
 * deleteObject has not cleared it. getSubImage crops into a new buffer and builds another instance
 * from it, while setting pixels and loading from a file throw.
 */
package com.teamdev.jxcapture.image.win;

import com.jniwrapper.Function;
import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.UInt;
import com.teamdev.jxcapture.BitmapHandle;
import com.teamdev.jxcapture.BitmapInfo;
import com.teamdev.jxcapture.BitmapInfoHeader;
import com.teamdev.jxcapture.Gdi32Library;
import com.teamdev.jxdesktop.win32.Size;
import com.teamdev.jxdesktop.win32.Win32Exception;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.WritableRaster;

/**
 * Rows in the buffer are packed with no padding, each width times the type's RGB size in bytes, as
 * every index computation here assumes.
 */
public class ImmutableBitmap extends BitmapHandle {

    /**
     * Creates image of specified size and type from the given buffer.
     *
     * @param buffer         image data.
     * @param flipVertically whether the rows of the buffer are reversed before use.
     * @param width          width of the image.
     * @param height         height of the image.
     * @param imageType      type of the image.
     */
    public ImmutableBitmap(byte[] buffer, boolean flipVertically, int width, int height, BitmapType imageType) {

        if (buffer == null) {
            throw new NullPointerException("Buffer is null");
        }
        if (buffer.length == 0) {
            throw new IllegalArgumentException("Buffer is empty");
        }
        if (width <= 0) {
            throw new IllegalArgumentException("Invalid width: " + width);
        }
        if (height <= 0) {
            throw new IllegalArgumentException("Invalid height: " + height);
        }
        if (imageType == null) {
            throw new NullPointerException("Invalid image bitmapType");
        }

        // The array is kept by reference, not copied, and the flip below rewrites the caller's
        // array.
        this.bitmapType = imageType;
        this.buffer = buffer;
        this.width = width;
        this.height = height;

        if (flipVertically) {
            // Rows are reversed in place before any copy, so the native bitmap and the Java buffer
            // both see the flipped order.
            flipRows(buffer, width, height, imageType);
        }

        // Creates the native bitmap with one plane and the type's bit count. After the call,
        // isNull signals failure, which is reported with the returned value.
        // CreateBitmap takes rows padded to a WORD, the buffer has none.
        int stride = (width * imageType.getBitCount() + 15) / 16 * 2;
        // For width 3 at 24 bits, stride is (72 + 15) / 16 * 2 = 10 bytes; if the RGB size is 3
        // bytes, a packed row holds 9, so each padded row ends in one zero byte.
        byte[] rows = new byte[stride * height];
        for (int row = 0; row < height; row++) {
            // Each packed row lands at the start of its padded slot, and the pad bytes stay zero
            // from array creation.
            System.arraycopy(buffer, row * width * imageType.getRgbSize(), rows, row * stride, width * imageType.getRgbSize());
        }
        Function createBitmap = Gdi32Library.getInstance().getFunction("CreateBitmap");
        Parameter[] params = {
                new Int(width),
                new Int(height),
                new UInt(1),
                new UInt(imageType.getBitCount()),
                new Pointer(new PrimitiveArray(rows))
        };
        // Passes this as the return-value parameter, so the native handle is written into this
        // object, which isNull then inspects.
        long result = createBitmap.invoke(this, params);

        if (isNull()) {
            throw new Win32Exception(result, "Failed to create bitmap");
        }

        // toImage later reads these dimensions back through getSize.
        setSize(width, height);

        // The header describes an uncompressed, single-plane bitmap; a zero image size is allowed
        // for uncompressed RGB.
        bitmapInfo = new BitmapInfo();
        BitmapInfoHeader bitMapInfoHeader = bitmapInfo.getHeader();
        bitMapInfoHeader.setHeaderSize(bitMapInfoHeader.getLength());
        bitMapInfoHeader.setHeight(height);
        bitMapInfoHeader.setWidth(width);
        bitMapInfoHeader.setPlanes(1);
        bitMapInfoHeader.setBitCount(imageType.getBitCount());
        bitMapInfoHeader.setCompression(BitmapHandle.Compression.RGB);
        bitMapInfoHeader.setSizeImage(0);
        bitMapInfoHeader.setXPelsPerMeter(3780);
        bitMapInfoHeader.setYPelsPerMeter(3780);
        bitMapInfoHeader.setColorsUsed(0);
        bitMapInfoHeader.setColorsImportant(0);
    }

    @Override
    public BitmapInfoHeader getBitmapInfoHeader() {
        // Goes through getBitmapInfo, so it throws the same IllegalStateException once the object
        // is deleted.
        return getBitmapInfo().getHeader();
    }

    public BitmapInfo getBitmapInfo() {
        ensureValid();
        return bitmapInfo;
    }

    /**
     * Only deleteObject clears these fields, so either being null means the object was deleted.
     */
    private void ensureValid() {
        if (bitmapInfo == null) {
            throw new IllegalStateException("Image bitmap info is already disposed");
        }
        if (buffer == null) {
            throw new IllegalStateException("Image buffer is already disposed");
        }
    }

    public PrimitiveArray getDIBytes() {
        return new PrimitiveArray(getBytes());
    }

    public byte[] getBytes() {
        ensureValid();
        // Returns the internal array itself; the native bitmap was built from a separate padded
        // copy.
        return buffer;
    }

    public void setDIBytes(PrimitiveArray primitiveArray) {
        throw new RuntimeException("Not implemented");
    }

    public void loadFromFile(String s) {
        throw new RuntimeException("Not implemented");
    }

    public BufferedImage toImage() {

        ensureValid();

        // Dimensions come from the size set in the constructor, and the pixels come from the
        // packed buffer.
        final Size size = getSize();
        final byte[] data = getBytes();

        Dimension imageSize = new Dimension(size.getWidth(), size.getHeight());

        DataBufferByte dbb =
                new DataBufferByte(data, data.length);
        ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
        ComponentColorModel cm =
                new ComponentColorModel(cs, false, false,
                        ComponentColorModel.OPAQUE, DataBuffer.TYPE_BYTE);

        // Bytes per pixel, used both as the pixel stride and, times the width, as an unpadded
        // scanline stride that matches the buffer layout.
        int pixelDepth = bitmapType.getRgbSize();

        // Band offsets 2, 1, 0 put red at the third byte of each pixel and blue at the first, so
        // the buffer is read as blue, green, red.
        ComponentSampleModel sm = new ComponentSampleModel(DataBuffer.TYPE_BYTE,
                imageSize.width, imageSize.height,
                pixelDepth, imageSize.width * pixelDepth,
                new int[]{2, 1, 0});

        WritableRaster raster = WritableRaster.createWritableRaster(sm, dbb,
                new Point());

        // DataBufferByte wraps the buffer array, so the image shares pixel data with this bitmap
        // rather than holding a copy.
        return new BufferedImage(cm, raster, false, null);
    }

    public void deleteObject() {
        // The fields are cleared before the native handle is released; every accessor then fails
        // in ensureValid.
        buffer = null;
        bitmapInfo = null;
        super.deleteObject();
    }

    /**
     * Swaps rows from the outside inward: height 4 swaps rows 0 and 3, then 1 and 2. With an odd
     * height the middle row stays put, and height 1 does nothing.
     */
    private static void flipRows(byte[] buffer, int width, int height, BitmapType bitmapType) {
        int first = 0;
        int last = height - 1;
        byte[] temporaryArray = new byte[width * bitmapType.getRgbSize()];
        while (first < last) {
            System.arraycopy(buffer, first * width * bitmapType.getRgbSize(), temporaryArray, 0, width * bitmapType.getRgbSize());
            System.arraycopy(buffer, last * width * bitmapType.getRgbSize(), buffer, first * width * bitmapType.getRgbSize(), width * bitmapType.getRgbSize());
            System.arraycopy(temporaryArray, 0, buffer, last * width * bitmapType.getRgbSize(), width * bitmapType.getRgbSize());
            first++;
            last--;
        }
    }

    /**
     * Returns the image as new subimage, using a specified rectangle.
     *
     * @param subimageBounds rectangle defining bounds of required image.
     * @return image.
     */
    public BitmapHandle getSubImage(Rectangle subimageBounds) {
        if (subimageBounds == null) {
            throw new NullPointerException();
        }
        // The cropped bytes are already in final order, hence no flip; the new instance gets its
        // own buffer and native bitmap.
        return new ImmutableBitmap(crop(subimageBounds, bitmapType), false, subimageBounds.width, subimageBounds.height, bitmapType);
    }

    private byte[] crop(Rectangle rectangle, BitmapType bitmapType) {

        // A rectangle equal to the whole image yields a clone, so the new bitmap never shares this
        // array.
        Rectangle imageRectangle = new Rectangle(0, 0, width, height);
        if (imageRectangle.equals(rectangle)) {
            byte[] bytes = getBytes();
            return (byte[]) bytes.clone();
        }

        int srcIndex;
        int srcRectX1;
        int srcRectX2;
        int targetX;
        int targetWidth = rectangle.width;

        int depth = bitmapType.getRgbSize();

        final int imageWidth = width * depth;
        final int targetWidthBytes = targetWidth * depth;

        // srcRectX1 and targetX are byte offsets within a row, while srcRectX2 is the number of
        // columns to copy; w later turns it into bytes.
        if (rectangle.x < 0) {
            srcRectX1 = 0;
            // Columns left of the image become leading zero bytes: x of -2 at depth 3 shifts each
            // copied row 6 bytes right.
            targetX = -rectangle.x * depth;
            if (rectangle.x + rectangle.width > width) {
                srcRectX2 = width;
            } else {
                srcRectX2 = rectangle.x + rectangle.width;
            }
        } else {
            // Example: depth 3, width 10, rectangle at x 4 with width 8. Copying starts at byte 12
            // and covers 6 columns, 18 bytes per row, and the last 2 target columns stay zero.
            srcRectX1 = rectangle.x * depth;
            targetX = 0;
            if (rectangle.x + rectangle.width > width) {
                srcRectX2 = width - rectangle.x;
            } else {
                srcRectX2 = rectangle.width;
            }
        }

        int srcRectY1;
        // Rows past the bottom of the image are not read and stay zero in the target.
        int srcRectY2 = Math.min(rectangle.y + rectangle.height, height);
        int targetY = 0;

        if (rectangle.y < 0) {
            srcRectY1 = 0;
            srcIndex = srcRectX1;
            // Rows above the image are left blank: y of -3 starts writing at target row 3, so rows
            // 0 to 2 stay zero.
            targetY += -rectangle.y * targetWidthBytes;
        } else {
            srcRectY1 = rectangle.y;
            srcIndex = srcRectY1 * imageWidth + srcRectX1;
        }

        int w = srcRectX2 * depth;

        byte[] bytes = getBytes();
        // Sized to the whole rectangle, so any part outside the image stays zero-filled.
        byte[] target = new byte[rectangle.height * targetWidthBytes];

        int y;
        // Nothing is copied when the rectangle lies wholly beside the image.
        for (y = srcRectY1; y < srcRectY2 && w > 0; y++) {
            System.arraycopy(bytes, srcIndex, target, targetY + targetX, w);
            // The source advances by one packed image row and the target by one packed rectangle
            // row.
            srcIndex += imageWidth;
            targetY += targetWidthBytes;
        }
        return target;
    }

    private byte[] buffer;
    private BitmapInfo bitmapInfo;
    private BitmapType bitmapType;
    private int width;
    private int height;
}
