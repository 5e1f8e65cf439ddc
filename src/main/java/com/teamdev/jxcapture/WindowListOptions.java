package com.teamdev.jxcapture;

import com.jniwrapper.UInt32;

/**
 * CGWindowListOption; kCGWindowListOptionAll. Kept 0: WindowListCapture passes the three options in another order than the C signature.
 */
public final class WindowListOptions extends UInt32 {
    public static final WindowListOptions ALL = new WindowListOptions(0L);

    private WindowListOptions(long value) {
        super(value);
    }
}
