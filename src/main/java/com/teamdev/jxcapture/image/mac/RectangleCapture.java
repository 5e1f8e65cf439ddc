/*
 * Holds the screen rectangle a capture covers and draws the cursor image onto a captured canvas.
 * Subclasses supply capture and captureMouseCursor.
 */
package com.teamdev.jxcapture.image.mac;

import com.teamdev.jxcapture.CGPoint;
import com.teamdev.jxcapture.CGRect;
import com.teamdev.jxcapture.video.Desktop;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

/**
 * Abstract class for capturing images of a screen rectangle
 */
abstract class RectangleCapture extends MacScreenCapture {
    private Rectangle region;

    public RectangleCapture(Rectangle region) {
        // The rectangle is stored as given, and subclasses read it on each capture.
        this.region = region;
    }

    protected final Rectangle getRegion() {
        return region;
    }

    /**
     * The pointer's y is flipped against the desktop height and then made relative to the region
     * origin. For example, with desktop height 900, pointer (500, 300) and origin (400, 500), the
     * cursor's top-left corner lands at (100, 100) on the canvas.
     */
    final void drawMouseCursor(BufferedImage canvas, CGPoint mousePoint, CGRect region) {
        BufferedImage cursorImage = captureMouseCursor();
        // Without a cursor image the canvas is left as it is.
        if (cursorImage == null) {
            return;
        }

        double newX = mousePoint.x.getValue();
        double newY = mousePoint.y.getValue();

        Desktop desktop = new Desktop();
        Rectangle bounds = desktop.getBounds();
        newY = bounds.height - newY;
        newX = newX - region.origin.x.getValue();
        newY = newY - region.origin.y.getValue();
        CursorOffset coffset = new CursorOffset(newX, newY);
        Graphics graphics = canvas.getGraphics();
        // The cursor is drawn at its own size. The observer returns false because no further
        // updates are wanted.
        graphics.drawImage(cursorImage, coffset.getX(), coffset.getY(), cursorImage.getWidth(),
                cursorImage.getHeight(), new ImageObserver() {
            public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
                return false;
            }
        });
    }

    @Override
    public abstract BufferedImage capture();
}
