package com.teamdev.jxcapture;

import com.jniwrapper.Bool;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;

public final class RectangleStruct extends Structure {

    private PointStruct topLeft;

    private PointStruct bottomRight;

    private UInt16 flags;

    private Bool enabled;

    public RectangleStruct() {
        topLeft = new PointStruct();
        bottomRight = new PointStruct();
        flags = new UInt16();
        enabled = new Bool();
        // Field order: two points, then a 16-bit flag word and a Bool.
        init(new Parameter[]{topLeft, bottomRight, flags, enabled});
    }
}
