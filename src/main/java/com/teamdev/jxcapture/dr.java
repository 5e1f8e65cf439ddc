package com.teamdev.jxcapture;

import com.jniwrapper.Int16;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

/**
 * QuickDraw Point {SInt16 v; SInt16 h}, global, y growing downward.
 */
public final class dr extends Structure {
    private final Int16 v = new Int16();
    private final Int16 h = new Int16();

    public dr() {
        init(new Parameter[]{v, h});
    }

    public Int16 b() {
        return h;
    }

    public Int16 c() {
        return v;
    }
}
