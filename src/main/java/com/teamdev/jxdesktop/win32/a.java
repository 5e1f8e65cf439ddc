package com.teamdev.jxdesktop.win32;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

import java.awt.Rectangle;

/**
 * RECT.
 */
public class a extends Structure {

    private final Int32 left = new Int32();
    private final Int32 top = new Int32();
    private final Int32 right = new Int32();
    private final Int32 bottom = new Int32();

    public a() {
        init(new Parameter[]{left, top, right, bottom});
    }

    /**
     * Width: right - left.
     */
    public int f() {
        return (int) (right.getValue() - left.getValue());
    }

    /**
     * Height: bottom - top.
     */
    public int g() {
        return (int) (bottom.getValue() - top.getValue());
    }

    public Rectangle toRectangle() {
        return new Rectangle((int) left.getValue(), (int) top.getValue(), f(), g());
    }
}
