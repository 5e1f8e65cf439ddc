package com.teamdev.jxdesktop.win32;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

/**
 * SIZE.
 */
public class c extends Structure {

    private final Int32 cx = new Int32();
    private final Int32 cy = new Int32();

    public c() {
        init(new Parameter[]{cx, cy});
    }

    public c(int cx, int cy) {
        this();
        this.cx.setValue(cx);
        this.cy.setValue(cy);
    }

    public int b() {
        return (int) cx.getValue();
    }

    public int c() {
        return (int) cy.getValue();
    }
}
