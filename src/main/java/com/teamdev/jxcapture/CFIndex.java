/*
 * Signed, pointer-sized value used for counts, indexes and CFRange fields.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.LongInt;

/**
 * CFIndex, a C long.
 */
public final class CFIndex extends LongInt {
    public CFIndex() {
    }

    public CFIndex(long value) {
        super(value);
    }
}
