package com.teamdev.jxcapture;

import com.jniwrapper.Parameter;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;
import com.teamdev.jxdesktop.win32.Handle;

public final class NativeRecord extends Structure {

    private BitmapObject firstPart;
    private BitmapInfoHeader secondPart;
    private PrimitiveArray valueArray;
    private Handle thirdPart;
    private UInt32 count;

    public NativeRecord() {
        firstPart = new BitmapObject();
        secondPart = new BitmapInfoHeader();
        valueArray = new PrimitiveArray(UInt32.class, 3);
        thirdPart = new Handle();
        count = new UInt32();
        // Fields sit in this order with 8-byte alignment; the middle array holds three UInt32
        // values.
        init(new Parameter[]{firstPart, secondPart, valueArray, thirdPart, count}, (short) 8);
    }

    /**
     * Builds a fresh structure, then copies the source's contents into it with initFrom.
     */
    private NativeRecord(NativeRecord source) {
        this();
        initFrom(source);
    }

    public final BitmapObject getFirstPart() {
        return firstPart;
    }

    public final BitmapInfoHeader getSecondPart() {
        return secondPart;
    }

    @Override
    public final Object clone() {
        // The copy has its own memory, so changes to it do not reach this record.
        return new NativeRecord(this);
    }
}
