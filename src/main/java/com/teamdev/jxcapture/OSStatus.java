package com.teamdev.jxcapture;

import com.jniwrapper.Int32;

/**
 * OSStatus returned by a Carbon event handler: 0 handled, -9874 (eventNotHandledErr) passes it on.
 */
public final class OSStatus extends Int32 {
    public static final int NOT_HANDLED = -9874;

    public OSStatus() {
    }
}
