package com.teamdev.jxcapture;

import com.jniwrapper.SingleFloat;

/**
 * A C float argument.
 */
public final class QualityValue extends SingleFloat {
    public QualityValue() {
    }

    public QualityValue(float value) {
        super(value);
    }
}
