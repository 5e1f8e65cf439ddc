/*
 * Base for turning a native event pointer into an AWT InputEvent, with a private JPanel as the
 * source component of every event a subclass builds.
 */
package com.teamdev.jxdesktop.macosx.util;

import com.jniwrapper.Pointer;

import java.awt.event.InputEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class EventConverter {
    private JComponent component;

    protected EventConverter() {
        this.component = new JPanel();
    }

    protected final JComponent getComponent() {
        return component;
    }

    public abstract InputEvent convert(Pointer.Void paramVoid);
}
