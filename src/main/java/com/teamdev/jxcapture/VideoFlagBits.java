package com.teamdev.jxcapture;

import com.jniwrapper.BitField;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public final class VideoFlagBits extends Structure {

    private BitField flagA;
    private BitField flagB;
    private BitField flagC;
    private BitField flagD;
    private BitField twoBitA;
    private BitField twoBitB;
    private BitField byteField;
    private BitField wordField;

    public VideoFlagBits() {
        flagA = new BitField(1);
        flagB = new BitField(1);
        flagC = new BitField(1);
        flagD = new BitField(1);
        twoBitA = new BitField(2);
        twoBitB = new BitField(2);
        byteField = new BitField(8);
        wordField = new BitField(16);
        // Widths total 32 bits (4 × 1 + 2 × 2 + 8 + 16), packed in this order.
        init(new Parameter[]{flagA, flagB, flagC, flagD, twoBitA, twoBitB, byteField, wordField});
    }
}
