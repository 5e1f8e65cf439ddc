package com.teamdev.jxcapture;

import com.jniwrapper.BitField;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public final class BitFieldPair extends Structure {

    private BitField xBits;
    private BitField yBits;
    private BitField flagOne;
    private BitField flagTwo;
    private BitField flagThree;
    private BitField flagFour;

    public BitFieldPair() {
        xBits = new BitField(14);
        yBits = new BitField(14);
        flagOne = new BitField(1);
        flagTwo = new BitField(1);
        flagThree = new BitField(1);
        flagFour = new BitField(1);
        // Widths total 32 bits (14 + 14 + 4 × 1), packed in this declared order.
        init(new Parameter[]{xBits, yBits, flagOne, flagTwo, flagThree, flagFour});
    }
}
