/*
 * A 4-byte float parameter on every platform, unlike the platform-dependent CGFloat fields of
 * CGPoint.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.SingleFloat;

/**
 * A C float argument.
 */
public final class CFloat extends SingleFloat {
    public CFloat() {
    }

    public CFloat(float value) {
        super(value);
    }
}
