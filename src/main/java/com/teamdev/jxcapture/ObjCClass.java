package com.teamdev.jxcapture;

import com.jniwrapper.Pointer;

/**
 * Target of an object's isa slot.
 */
public final class ObjCClass extends Pointer.Void {
    public ObjCClass() {
    }
}
