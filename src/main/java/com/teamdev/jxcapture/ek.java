package com.teamdev.jxcapture;

import com.jniwrapper.UInt16;

/**
 * UniChar.
 */
public final class ek extends UInt16 {
    public ek() {
    }
}
