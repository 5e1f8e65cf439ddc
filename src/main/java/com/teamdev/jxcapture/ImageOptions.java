package com.teamdev.jxcapture;

import com.jniwrapper.UInt32;

/**
 * CGWindowImageOption; kCGWindowImageDefault. Kept 0: WindowListCapture passes the three options in another order than the C signature.
 */
public final class ImageOptions extends UInt32 {
    public static final ImageOptions DEFAULT = new ImageOptions(0L);

    private ImageOptions(long value) {
        super(value);
    }
}
