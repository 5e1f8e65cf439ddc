package com.teamdev.jxcapture;

import com.jniwrapper.LongInt;

/**
 * CFIndex, a C long.
 */
public final class a extends LongInt {
    public a() {
    }

    public a(long value) {
        super(value);
    }
}
