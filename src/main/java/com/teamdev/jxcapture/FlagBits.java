package com.teamdev.jxcapture;

import com.jniwrapper.BitField;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public final class FlagBits extends Structure {

    private BitField fieldA;
    private BitField fieldB;
    private BitField fieldC;
    private BitField fieldD;
    private BitField fieldE;

    private BitField fieldG;
    private BitField fieldH;
    private BitField fieldI;
    private BitField fieldJ;
    private BitField fieldK;

    public FlagBits() {
        fieldA = new BitField(8);
        fieldB = new BitField(1);
        fieldC = new BitField(1);
        fieldD = new BitField(1);
        fieldE = new BitField(1);

        fieldG = new BitField(4);
        fieldH = new BitField(2);
        fieldI = new BitField(14);
        fieldJ = new BitField(12);
        fieldK = new BitField(20);

        // Widths total 64 bits (8 + 4 × 1 + 4 + 2 + 14 + 12 + 20), packed in this order.
        init(new Parameter[]{fieldA, fieldB, fieldC, fieldD, fieldE,
                fieldG, fieldH, fieldI, fieldJ, fieldK});
    }
}
