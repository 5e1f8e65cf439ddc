package com.teamdev.jxcapture.image.operation.painters;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * Draws a selection over the frozen screen image and cuts the selected part out of it.
 */
public interface SelectionPainter {
    void setBackgroundImage(BufferedImage image);

    /**
     * Paints the selection over the background, which the area has already drawn.
     */
    void paint(Graphics g);

    void selectionEnd();

    BufferedImage getSelectedArea();
}
