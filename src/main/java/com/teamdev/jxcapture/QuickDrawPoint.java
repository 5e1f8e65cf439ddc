package com.teamdev.jxcapture;

import com.jniwrapper.Int16;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

/**
 * QuickDraw Point {SInt16 v; SInt16 h}, global, y growing downward.
 */
public final class QuickDrawPoint extends Structure {
    private final Int16 v = new Int16();
    private final Int16 h = new Int16();

    public QuickDrawPoint() {
        init(new Parameter[]{v, h});
    }

    public Int16 getH() {
        return h;
    }

    public Int16 getV() {
        return v;
    }
}
