package com.teamdev.jxcapture;

import com.jniwrapper.ArrayParameter;

import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Sequentially iterates the image pixels.
 */
public abstract class PixelIterator extends ImageBuilderBase {
    protected PixelIterator(int bandCount, BufferedImage sourceImage) {
        super(bandCount, sourceImage);
    }

    @Override
    public final int getPixelCount() {
        return 0;
    }

    @Override
    public final void readPixelData(ArrayParameter pixel) {
    }

    @Override
    public final void iteratePixels() {
        // Reads every pixel once as packed ARGB ints, with a row stride equal to the width.
        int[] pixels = getSourceImage().getRGB(0, 0, getWidth(), getHeight(), null, 0, getWidth());

        // Columns form the outer loop, so pixels are visited column by column.
        for (int x = 0; x < getWidth(); ++x) {
            for (int y = 0; y < getHeight(); ++y) {
                int colorIndex, pixelPosition;

                // pixelIndex gives the read position and pixelTarget gives the index passed on to
                // visitPixel.
                pixelPosition = pixelIndex(x, y);
                colorIndex = pixelTarget(x, y);

                int pixel = pixels[pixelPosition];

                PixelSource pixelSource = new PixelSource(pixel);

                visitPixel(pixelSource, colorIndex);
            }
        }

    }

    /**
     * Called once per pixel with the wrapped pixel value and its target index.
     */
    public abstract void visitPixel(PixelSource pixel, int colorIndex);

    @Override
    public final Image getImage() {
        return null;
    }
}
