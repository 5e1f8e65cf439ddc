package com.teamdev.jxdesktop.macosx.accessibility;

import com.jniwrapper.Int32;

/**
 * AXError status code; 0 is success.
 */
public final class AXError extends Int32 {
    public AXError() {
    }
}
