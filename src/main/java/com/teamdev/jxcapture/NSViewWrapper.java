package com.teamdev.jxcapture;

import com.jniwrapper.Pointer;

/**
 * The NSView of a message loop.
 */
public final class NSViewWrapper extends ObjCObject {
    public NSViewWrapper(Pointer.Void view) {
        super(view);
    }
}
