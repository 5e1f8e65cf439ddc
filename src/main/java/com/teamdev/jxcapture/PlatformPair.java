package com.teamdev.jxcapture;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public final class PlatformPair extends Structure {

    private CGPoint header;
    private FloatPoint pairValue;

    public PlatformPair() {
        header = new CGPoint();
        pairValue = new FloatPoint();
        // Native layout order: header first, then the float pair; reordering changes the memory
        // layout.
        init(new Parameter[]{header, pairValue});
    }

}
