package com.teamdev.jxcapture;

import com.jniwrapper.Pointer;

/**
 * An Objective-C object pointer returned by a message.
 */
public final class ObjCId extends Pointer.Void {
    public ObjCId() {
    }
}
