package com.teamdev.jxdesktop.macosx.accessibility;

import com.jniwrapper.UInt32;

/**
 * AXValueType: the kind of data an AXValue holds.
 */
public final class ValueType extends UInt32 {
    public static final ValueType CG_POINT = new ValueType(1);

    private ValueType(long type) {
        super(type);
    }
}
