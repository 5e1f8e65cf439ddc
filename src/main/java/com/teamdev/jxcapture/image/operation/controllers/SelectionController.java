package com.teamdev.jxcapture.image.operation.controllers;

import com.teamdev.jxcapture.image.operation.CompleteListener;
import com.teamdev.jxcapture.image.operation.painters.SelectionPainter;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Turns mouse and key input into a selection and ends the operation through the listener.
 */
public interface SelectionController {

    /**
     * @return the painter of the selection, or null
     */
    SelectionPainter getSelectionPainter();

    void activate(CompleteListener listener);

    /**
     * @return true when the area must be repainted
     */
    boolean onMouseAction(MouseEvent e);

    /**
     * @return true when the area must be repainted
     */
    boolean onKeyAction(KeyEvent e);
}
