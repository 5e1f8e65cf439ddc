package com.teamdev.jxcapture;

import com.jniwrapper.Pointer;

/**
 * An Objective-C object pointer returned by a message.
 */
public class ObjCId extends Pointer.Void {
    public ObjCId() {
    }

    public ObjCId(long id) {
        super(id);
    }
}
