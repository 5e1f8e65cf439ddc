package com.teamdev.jxcapture;

import com.jniwrapper.ArrayParameter;

import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Moves the pixels of an image into a native pixel array of {@code bandCount} bands per pixel.
 */
public abstract class ImageBuilderBase {
    private final int bandCount;
    private final BufferedImage sourceImage;

    protected ImageBuilderBase(int bandCount, BufferedImage sourceImage) {
        if (sourceImage == null) {
            throw new NullPointerException("Source image is null");
        }
        this.bandCount = bandCount;
        this.sourceImage = sourceImage;
    }

    public abstract int getPixelCount();

    public abstract void readPixelData(ArrayParameter pixel);

    public abstract void iteratePixels();

    public abstract Image getImage();

    public BufferedImage getSourceImage() {
        return sourceImage;
    }

    public int getWidth() {
        return sourceImage.getWidth();
    }

    public int getHeight() {
        return sourceImage.getHeight();
    }

    /**
     * Position of the pixel in a row-major array with a stride of one row.
     */
    protected int pixelIndex(int x, int y) {
        return y * getWidth() + x;
    }

    /**
     * Position of the pixel's first band in the native array.
     */
    protected int pixelTarget(int x, int y) {
        return pixelIndex(x, y) * bandCount;
    }
}
