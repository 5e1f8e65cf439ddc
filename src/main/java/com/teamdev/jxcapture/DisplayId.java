/*
 * A 32-bit display number that CoreGraphics calls fill in and accept by value.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.UInt32;

/**
 * CGDirectDisplayID.
 */
public class DisplayId extends UInt32 {
    public DisplayId() {
    }
}
