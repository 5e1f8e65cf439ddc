/*
 * Base for capture operations where the user selects on a full-desktop snapshot. The constructor
 * gets a DrawableArea from the factory. showDrawableArea then snapshots all screens and gives one
 * copy to both the area and the controller's painter. It also routes the area component's mouse
 * and key events to the controller and activates the controller. The controller reports back
 * through a CompleteListener, whose onComplete and onCancel call complete and cancel. Each of
 * those fires the matching capture event and disposes the area, and dispose also clears the area
 * reference.
 */
package com.teamdev.jxcapture.image.operation;

import com.teamdev.jxcapture.CaptureArea;
import com.teamdev.jxcapture.ImageCapture;
import com.teamdev.jxcapture.image.operation.controllers.SelectionController;
import com.teamdev.jxcapture.image.operation.painters.SelectionPainter;
import com.teamdev.jxcapture.image.operation.toolkit.DrawableArea;
import com.teamdev.jxcapture.image.operation.toolkit.DrawableAreaFactory;

import java.awt.Component;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

/**
 * This operation allows to draw some objects on image.
 */
public abstract class DrawableCapture extends CaptureOperation {
    
    /**
     * Window that shows the background and selection; set in the constructor and set to null by
     * dispose.
     */
    private DrawableArea drawableArea;
    
    /**
     * May be null; showDrawableArea then still shows the area but sets no background, painter or
     * input listener.
     */
    private SelectionController controller;

    /**
     * Creates new instance.
     * @param controller selection controller.
     */
    protected DrawableCapture(SelectionController controller) {
        this.controller = controller;
        DrawableAreaFactory drawableAreaFactory = new DrawableAreaFactory();
        // The area is created while this object is still being constructed, because this is passed
        // before any subclass constructor has run.
        drawableArea = drawableAreaFactory.createDrawableArea(this);
    }
    
    /**
     * Returns selection controller.
     * @return selection controller.
     */
    protected SelectionController getController() {
        return controller;
    }

    /**
     * Returns drawable area.
     * @return drawable area.
     */
    public DrawableArea getDrawableArea() {
        return drawableArea;
    }

    /**
     * Shows drawable area.
     */
    protected void showDrawableArea() {
        // Unions every screen's bounds so the background snapshot covers all monitors. The
        // starting rectangle is 0x0 at the origin, so the union always contains (0,0). Only its
        // size is captured: a capture area is relative to the desktop's own origin.
        final GraphicsEnvironment environment =
                GraphicsEnvironment.getLocalGraphicsEnvironment();
        final GraphicsDevice[] devices = environment.getScreenDevices();
        final Rectangle rectangle = new Rectangle();
        for (GraphicsDevice device : devices) {
            Rectangle bounds =
                    device.getDefaultConfiguration().getBounds();
            Rectangle.union(bounds, rectangle, rectangle);
        }
        final BufferedImage backgroundImage = ImageCapture.create(
                new CaptureArea.Rect(rectangle.getSize())).takeSnapshot().getImage();
        final int width = backgroundImage.getWidth();
        final int height = backgroundImage.getHeight();

        // A fresh TYPE_INT_RGB image of the snapshot's size; setData copies the snapshot raster's
        // samples into it.
        final BufferedImage image = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_RGB);
        image.setData(backgroundImage.getRaster());
        
        if (controller != null) {
            // The area and the painter get the same image instance, so both draw over identical
            // pixels.
            drawableArea.setBackgroundImage(image);
            
            SelectionPainter painter = controller.getSelectionPainter();
            if (painter != null) {
                painter.setBackgroundImage(image);
                drawableArea.setSelectionPainter(painter);
            }

            Component component = drawableArea.getComponent();
            // One listener serves all three event kinds; the component repaints only when the
            // controller reports that an event changed something.
            InputListener inputListener = new InputListener(controller, component);
            component.addMouseListener(inputListener);
            component.addMouseMotionListener(inputListener);
            component.addKeyListener(inputListener);
            
            // The controller calls onComplete or onCancel when the user finishes or aborts, and
            // these run complete or cancel below.
            controller.activate(new CompleteListener() {
                public void onComplete() {
                    complete();
                }

                public void onCancel() {
                    cancel();
                }
            });
        }
        // Reached with or without a controller; without one, no input listener is attached.
        drawableArea.show();
    }
    
    /**
     * The null check lets this run more than once; after the first call the area reference is
     * gone.
     */
    public void dispose() {
        if (drawableArea != null) {
            drawableArea.dispose();
            drawableArea = null;
        }
    }

    /**
     * Cancels operation.
     */
    public void cancel() {
        // The cancel event fires before the area is disposed.
        fireCaptureCancelEvent();
        drawableArea.dispose();
    }
    
    /**
     * Completes operation.
     */
    public void complete() {
        // With a null painter no completion event fires, but the area is still disposed, so
        // listeners receive no result.
        SelectionPainter painter = controller.getSelectionPainter();
        if (painter != null) {
            painter.selectionEnd();
            fireCaptureCompleteEvent(painter.getSelectedArea());
        }
        drawableArea.dispose();
    }
    
    /**
     * Forwards every AWT mouse, motion and key event from the area component to the controller,
     * keeping its own references to both.
     */
    private final class InputListener implements KeyListener, MouseListener, MouseMotionListener {

        public InputListener(SelectionController controller, Component component) {
            this.controller = controller;
            this.component = component;
        }

        public final void mouseClicked(MouseEvent e) {
            handleMouse(e);
        }

        public final void mouseEntered(MouseEvent e) {
            handleMouse(e);
        }

        public final void mouseExited(MouseEvent e) {
            handleMouse(e);
        }

        public final void mousePressed(MouseEvent e) {
            handleMouse(e);
        }

        public final void mouseReleased(MouseEvent e) {
            handleMouse(e);
        }

        public final void mouseDragged(MouseEvent e) {
            handleMouse(e);
        }

        public final void mouseMoved(MouseEvent e) {
            handleMouse(e);
        }

        public final void keyPressed(KeyEvent e) {
            handleKey(e);
        }

        public final void keyReleased(KeyEvent e) {
            handleKey(e);
        }

        public final void keyTyped(KeyEvent e) {
            handleKey(e);
        }

        private void handleMouse(MouseEvent e) {
            if (controller.onMouseAction(e)) {
                component.repaint();
            }
        }

        private void handleKey(KeyEvent e) {
            if (controller.onKeyAction(e)) {
                component.repaint();
            }
        }

        private SelectionController controller;
        private Component component;
    }
}
