package com.teamdev.jxcapture;

import com.jniwrapper.UInt32;

/**
 * RGBQUAD as one 32-bit value 0x00RRGGBB; each component is returned in place, unshifted.
 */
public class PaletteEntry extends UInt32 {

    public long getBlue() {
        return getValue() & 0xFF;
    }

    public long getGreen() {
        return getValue() & 0xFF00;
    }

    public long getRed() {
        return getValue() & 0xFF0000;
    }
}
