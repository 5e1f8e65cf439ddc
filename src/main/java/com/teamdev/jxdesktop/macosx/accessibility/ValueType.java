package com.teamdev.jxdesktop.macosx.accessibility;

import com.jniwrapper.UInt32;

/**
 * AXValueType: the kind of data an AXValue holds.
 */
public final class ValueType extends UInt32 {
    public static final ValueType CG_POINT = new ValueType(1);
    public static final ValueType CG_SIZE = new ValueType(2);
    public static final ValueType CG_RECT = new ValueType(3);
    public static final ValueType CF_RANGE = new ValueType(4);

    private ValueType(long type) {
        super(type);
    }
}
