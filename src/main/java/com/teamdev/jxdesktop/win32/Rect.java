package com.teamdev.jxdesktop.win32;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

import java.awt.Rectangle;

/**
 * RECT.
 */
public class Rect extends Structure {

    private final Int32 left = new Int32();
    private final Int32 top = new Int32();
    private final Int32 right = new Int32();
    private final Int32 bottom = new Int32();

    public Rect() {
        init(new Parameter[]{left, top, right, bottom});
    }

    /**
     * Width: right - left.
     */
    public int getWidth() {
        return (int) (right.getValue() - left.getValue());
    }

    /**
     * Height: bottom - top.
     */
    public int getHeight() {
        return (int) (bottom.getValue() - top.getValue());
    }

    public Rectangle toRectangle() {
        return new Rectangle((int) left.getValue(), (int) top.getValue(), getWidth(), getHeight());
    }
}
