package com.teamdev.jxcapture;

import com.jniwrapper.UInt32;

/**
 * CGOpenGLDisplayMask of a display.
 */
public final class DisplayMask extends UInt32 {
    public DisplayMask() {
    }
}
