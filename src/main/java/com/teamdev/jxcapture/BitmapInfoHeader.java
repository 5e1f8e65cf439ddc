/*
 * Lays out the eleven BITMAPINFOHEADER fields in native order, so one instance can be passed to
 * GDI calls such as GetDIBits and SetDIBits. Each accessor reads or writes one field in the
 * structure's memory, and the constructor fixes biSize from the computed length.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;

/**
 * BITMAPINFOHEADER; biSize is preset to 40.
 */
public class BitmapInfoHeader extends Structure {

    /**
     * The order of these fields must match the C struct; reordering them shifts every offset that
     * native calls read.
     */
    private final UInt32 headerSize = new UInt32();
    private final Int32 width = new Int32();
    private final Int32 height = new Int32();
    private final UInt16 planes = new UInt16();
    private final UInt16 bitCount = new UInt16();
    /**
     * Holds the numeric value of a Compression item; RGB is 0, meaning uncompressed.
     */
    private final UInt32 compression = new UInt32();
    /**
     * May stay 0 for uncompressed RGB bitmaps, where GDI works the size out itself.
     */
    private final UInt32 sizeImage = new UInt32();
    private final Int32 xPelsPerMeter = new Int32();
    private final Int32 yPelsPerMeter = new Int32();
    private final UInt32 colorsUsed = new UInt32();
    private final UInt32 colorsImportant = new UInt32();

    public BitmapInfoHeader() {
        init(new Parameter[]{headerSize, width, height, planes, bitCount, compression, sizeImage,
                xPelsPerMeter, yPelsPerMeter, colorsUsed, colorsImportant});
        // getLength is only known after init, so this must come after it. The 40 bytes it yields
        // let GDI tell which header version it received.
        headerSize.setValue(getLength());
    }

    public void setHeaderSize(long value) {
        headerSize.setValue(value);
    }

    public long getWidth() {
        return width.getValue();
    }

    public void setWidth(long value) {
        width.setValue(value);
    }

    /**
     * Negative for top-down rows.
     */
    public long getHeight() {
        return height.getValue();
    }

    public void setHeight(long value) {
        height.setValue(value);
    }

    public void setPlanes(long value) {
        planes.setValue(value);
    }

    public void setBitCount(long value) {
        bitCount.setValue(value);
    }

    public void setCompression(BitmapHandle.Compression value) {
        compression.setValue(value.getValue());
    }

    public long getSizeImage() {
        return sizeImage.getValue();
    }

    public void setSizeImage(long value) {
        sizeImage.setValue(value);
    }

    public void setXPelsPerMeter(long value) {
        xPelsPerMeter.setValue(value);
    }

    public void setYPelsPerMeter(long value) {
        yPelsPerMeter.setValue(value);
    }

    public void setColorsUsed(long value) {
        colorsUsed.setValue(value);
    }

    public void setColorsImportant(long value) {
        colorsImportant.setValue(value);
    }
}
