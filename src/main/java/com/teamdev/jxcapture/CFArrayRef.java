package com.teamdev.jxcapture;

import com.jniwrapper.Pointer;

/**
 * CFArrayRef written by the accessibility copy calls.
 */
public final class CFArrayRef extends Pointer.Void {
    public CFArrayRef() {
    }
}
