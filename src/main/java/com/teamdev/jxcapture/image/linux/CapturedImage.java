package com.teamdev.jxcapture.image.linux;

import com.teamdev.jxcapture.RawFrame;

import java.awt.image.BufferedImage;

/**
 * An image of the capture area: the frame's pixels copied in at (x, y), black elsewhere.
 */
public class CapturedImage extends BufferedImage {

    /**
     * @param frame the grabbed part of the area, or null when nothing of the area was visible
     */
    public CapturedImage(RawFrame frame, int x, int y, int width, int height) {
        super(width, height, BufferedImage.TYPE_INT_RGB);
        if (frame != null) {
            final int w = Math.min(frame.getWidth(), width - x);
            final int h = Math.min(frame.getHeight(), height - y);
            if (w > 0 && h > 0) {
                setRGB(x, y, w, h, frame.getPixels(), 0, frame.getWidth());
            }
        }
    }
}
