package com.teamdev.jxdesktop.win32;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

/**
 * SIZE.
 */
public class Size extends Structure {

    private final Int32 cx = new Int32();
    private final Int32 cy = new Int32();

    public Size() {
        init(new Parameter[]{cx, cy});
    }

    public Size(int cx, int cy) {
        this();
        this.cx.setValue(cx);
        this.cy.setValue(cy);
    }

    public int getWidth() {
        return (int) cx.getValue();
    }

    public int getHeight() {
        return (int) cy.getValue();
    }
}
