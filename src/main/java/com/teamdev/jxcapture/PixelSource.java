/*
 * Splits one packed ARGB int into four components of 0 to 255 each.
 */
package com.teamdev.jxcapture;

/**
 * One pixel as packed ARGB.
 */
public class PixelSource {
    private final int argb;

    public PixelSource(int argb) {
        this.argb = argb;
    }

    public int getAlpha() {
        // The unsigned shift leaves only the top byte with no mask: 0x80FF0000 gives alpha 128 and
        // red 255.
        return argb >>> 24;
    }

    public int getRed() {
        return (argb >> 16) & 0xff;
    }

    public int getGreen() {
        return (argb >> 8) & 0xff;
    }

    public int getBlue() {
        return argb & 0xff;
    }
}
