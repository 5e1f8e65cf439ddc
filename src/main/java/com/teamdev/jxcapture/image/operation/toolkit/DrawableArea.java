package com.teamdev.jxcapture.image.operation.toolkit;

import com.teamdev.jxcapture.image.operation.painters.SelectionPainter;

import java.awt.Component;
import java.awt.image.BufferedImage;

/**
 * A surface over all screens that shows the frozen screen image and the selection.
 */
public interface DrawableArea {
    void setBackgroundImage(BufferedImage image);

    void setSelectionPainter(SelectionPainter painter);

    /**
     * The component that receives the mouse and key input.
     */
    Component getComponent();

    void show();

    /**
     * May be called more than once.
     */
    void dispose();
}
