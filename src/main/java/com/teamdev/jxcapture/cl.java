package com.teamdev.jxcapture;

import com.jniwrapper.Pointer;

/**
 * The NSView of a message loop.
 */
public final class cl extends ObjCObject {
    public cl(Pointer.Void view) {
        super(view);
    }
}
