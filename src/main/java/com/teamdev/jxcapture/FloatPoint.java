package com.teamdev.jxcapture;

import com.jniwrapper.AbstractFloat;
import com.jniwrapper.DoubleFloat;
import com.jniwrapper.Parameter;
import com.jniwrapper.PlatformContext;
import com.jniwrapper.SingleFloat;
import com.jniwrapper.Structure;

public final class FloatPoint extends Structure {

    public AbstractFloat xValue;
    public AbstractFloat yValue;

    public FloatPoint() {
        // 32-bit and PowerPC platforms use 4-byte floats and others 8-byte doubles, so the
        // structure is 8 or 16 bytes.
        if (PlatformContext.isX32() || PlatformContext.isPPC()) {
            xValue = new SingleFloat();
            yValue = new SingleFloat();
        } else {
            xValue = new DoubleFloat();
            yValue = new DoubleFloat();
        }

        init(new Parameter[]{xValue, yValue});
    }
}
