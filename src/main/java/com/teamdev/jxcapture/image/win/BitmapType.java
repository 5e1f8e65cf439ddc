package com.teamdev.jxcapture.image.win;

/**
 * Pixel format of a byte buffer: B, G, R[, X] per pixel, rows without padding.
 */
public enum BitmapType {
    RGB24(24, 3),
    RGB32(32, 4);

    private final int bitCount;
    private final int rgbSize;

    BitmapType(int bitCount, int rgbSize) {
        this.bitCount = bitCount;
        this.rgbSize = rgbSize;
    }

    public int getBitCount() {
        return bitCount;
    }

    public int getRgbSize() {
        return rgbSize;
    }
}
