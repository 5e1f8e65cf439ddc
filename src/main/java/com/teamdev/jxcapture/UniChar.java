/*
 * A distinct 16-bit unsigned native integer type with a no-argument constructor.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.UInt16;

/**
 * UniChar.
 */
public final class UniChar extends UInt16 {
    public UniChar() {
    }
}
