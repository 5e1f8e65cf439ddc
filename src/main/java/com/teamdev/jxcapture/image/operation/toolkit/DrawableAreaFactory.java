/*
 * Builds the full-screen overlay on which the frozen screen image and the selection are drawn. The
 * area holds the background and the painter, and each setter repaints. Painting draws the
 * background at the origin and then lets the painter draw over it. show builds the window once and
 * then fits it to the screens on every call. dispose drops the window so that a later show builds
 * a new one.
 */
package com.teamdev.jxcapture.image.operation.toolkit;

import com.teamdev.jxcapture.image.operation.CaptureOperation;
import com.teamdev.jxcapture.image.operation.painters.SelectionPainter;
import com.teamdev.jxcapture.video.Desktop;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import javax.swing.JComponent;
import javax.swing.JFrame;

public class DrawableAreaFactory {

    /**
     * An undecorated window covering all screens.
     */
    public DrawableArea createDrawableArea(CaptureOperation operation) {
        return new ScreenArea();
    }

    private static final class ScreenArea implements DrawableArea {
        private JFrame frame;
        /**
         * The canvas lives as long as the area, so the component from getComponent stays the same
         * across dispose and show.
         */
        private final JComponent canvas = new JComponent() {
            @Override
            protected void paintComponent(Graphics g) {
                if (background != null) {
                    g.drawImage(background, 0, 0, null);
                }
                if (painter != null) {
                    painter.paint(g);
                }
            }
        };
        private BufferedImage background;
        private SelectionPainter painter;

        public void setBackgroundImage(BufferedImage image) {
            background = image;
            canvas.repaint();
        }

        public void setSelectionPainter(SelectionPainter painter) {
            this.painter = painter;
            canvas.repaint();
        }

        public Component getComponent() {
            return canvas;
        }

        public void show() {
            if (frame == null) {
                frame = new JFrame();
                frame.setUndecorated(true);
                frame.setAlwaysOnTop(true);
                frame.setContentPane(canvas);
                canvas.setFocusable(true);
            }
            // The bounds are read again on each show, so screens added or moved since then are
            // covered.
            frame.setBounds(new Desktop().getBounds());
            frame.setVisible(true);
            canvas.requestFocusInWindow();
        }

        public void dispose() {
            if (frame != null) {
                frame.dispose();
                // Clearing frame makes a repeated dispose do nothing.
                frame = null;
            }
        }
    }
}
