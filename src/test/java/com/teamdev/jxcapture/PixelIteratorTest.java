/*
 * Checks the order in which PixelIterator visits an ARGB image and the color index it passes for
 * each pixel.
 */
package com.teamdev.jxcapture;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class PixelIteratorTest {

    @Test
    public void visitsColumnByColumnWithTheBandOffsetOfEachPixel() {
        final BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 0xff102030);
        image.setRGB(1, 0, 0x80405060);
        image.setRGB(0, 1, 0xff708090);
        image.setRGB(1, 1, 0xffa0b0c0);
        final List<Integer> indices = new ArrayList<Integer>();
        final List<Integer> reds = new ArrayList<Integer>();

        // Visits run down each column: (0,0), (0,1), (1,0), (1,1), as the reds 0x10, 0x70, 0x40,
        // 0xa0 show. Each index is 4*(x + y*width), giving 0, 8, 4 and 12.
        new PixelIterator(4, image) {
            public void visitPixel(PixelSource pixel, int colorIndex) {
                indices.add(colorIndex);
                reds.add(pixel.getRed());
                // Index 4 is pixel (1,0), the only one set with alpha 0x80.
                if (colorIndex == 4) {
                    assertEquals(0x80, pixel.getAlpha());
                    assertEquals(0x50, pixel.getGreen());
                    assertEquals(0x60, pixel.getBlue());
                }
            }
        }.iteratePixels();

        assertEquals(Arrays.asList(0, 8, 4, 12), indices);
        assertEquals(Arrays.asList(0x10, 0x70, 0x40, 0xa0), reds);
    }
}
