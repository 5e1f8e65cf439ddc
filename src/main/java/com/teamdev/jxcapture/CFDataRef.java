package com.teamdev.jxcapture;

import com.jniwrapper.Pointer;

/**
 * CFDataRef holding the copied bytes of an image; released with CFRelease.
 */
public final class CFDataRef extends Pointer.Void {
    public CFDataRef() {
    }
}
