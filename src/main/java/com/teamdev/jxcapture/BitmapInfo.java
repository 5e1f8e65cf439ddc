package com.teamdev.jxcapture;

import com.jniwrapper.Parameter;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.Structure;

/**
 * BITMAPINFO: a header and its colour table.
 */
public class BitmapInfo extends Structure {

    private final BitmapInfoHeader header = new BitmapInfoHeader();
    private final PrimitiveArray colors;

    public BitmapInfo() {
        this(0);
    }

    /**
     * Room for 1 << bitCount colours at 1, 4 and 8 bits, otherwise one.
     */
    public BitmapInfo(int bitCount) {
        colors = new PrimitiveArray(PaletteEntry.class, bitCount == 1 || bitCount == 4 || bitCount == 8 ? 1 << bitCount : 1);
        init(new Parameter[]{header, colors});
    }

    public BitmapInfoHeader getHeader() {
        return header;
    }

    /**
     * The colour table; its elements are PaletteEntry.
     */
    public PrimitiveArray getColors() {
        return colors;
    }
}
