package com.teamdev.jxcapture;

import com.jniwrapper.UInt32;

/**
 * 4-byte handle value; as an NSOpenGLPixelFormatAttribute list element it matches uint32_t.
 */
public abstract class AbstractHandle extends UInt32 {
    protected AbstractHandle() {
    }

    protected AbstractHandle(long handle) {
        super(handle);
    }
}
