/*
 * Mirrors the BITMAP record that GetObject fills for a bitmap handle. BitmapHandle reads its
 * width, height and bit count when the handle is not a DIB section, and these three are the only
 * fields with getters.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;

/**
 * BITMAP, as GetObject describes a bitmap.
 */
public class BitmapObject extends Structure {

    private final Int32 type = new Int32();
    private final Int32 width = new Int32();
    private final Int32 height = new Int32();
    private final Int32 widthBytes = new Int32();
    private final UInt16 planes = new UInt16();
    private final UInt16 bitsPixel = new UInt16();
    /**
     * Pointer-sized, so the record's length differs between 32-bit and 64-bit processes.
     */
    private final Pointer.Void bits = new Pointer.Void();

    public BitmapObject() {
        init(new Parameter[]{type, width, height, widthBytes, planes, bitsPixel, bits});
    }

    public long getWidth() {
        return width.getValue();
    }

    public long getHeight() {
        return height.getValue();
    }

    public long getBitCount() {
        return bitsPixel.getValue();
    }
}
