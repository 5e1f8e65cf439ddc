package com.teamdev.jxcapture.image.mac;

import com.teamdev.jxcapture.CaptureArea;
import com.teamdev.jxcapture.bq;
import com.teamdev.jxcapture.dg;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

abstract class RectangleCapture extends MacCapture {
    public RectangleCapture(Rectangle bounds) {
        this.bounds = bounds;
    }

    protected final Rectangle getBounds() {
        return bounds;
    }

    /**
     * Draws the grabbed image into output at the mouse point minus the position held in pos. The
     * mouse Y is first flipped against the desktop height: with a desktop 900 high and a mouse Y
     * of 100, flippedY is 800.
     */
    final void draw(BufferedImage output, bq point, dg pos) {
        BufferedImage capture = grabImage();
        double mouseX = point.a.getValue();
        double mouseY = point.b.getValue();
        Rectangle desktop = new CaptureArea.Desktop().getRectangle();
        // the mouse Y coordinate is measured from the bottom of the desktop
        double flippedY = desktop.height - mouseY;
        Offset o = new Offset(mouseX - pos.a.a.getValue(), flippedY - pos.a.b.getValue());
        // Returning false tells AWT that no further updates of this image are wanted.
        output.getGraphics().drawImage(capture, o.x(), o.y(), capture.getWidth(), capture.getHeight(), new ImageObserver() {
            public final boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
                return false;
            }
        });
    }

    @Override
    public abstract BufferedImage capture();

    private Rectangle bounds;
}
