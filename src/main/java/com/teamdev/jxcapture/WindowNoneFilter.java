package com.teamdev.jxcapture;

import com.jniwrapper.UInt32;

/**
 * CGWindowID; kCGNullWindowID. Kept 0: WindowListCapture passes the three options in another order than the C signature.
 */
public final class WindowNoneFilter extends UInt32 {
    public static final WindowNoneFilter NONE = new WindowNoneFilter(0L);

    private WindowNoneFilter(long value) {
        super(value);
    }
}
