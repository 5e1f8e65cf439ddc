package com.teamdev.jxcapture;

import com.jniwrapper.Pointer;

/**
 * EventHandlerCallRef, the first argument of a Carbon event handler.
 */
public final class CallbackHandle extends Pointer.Void {
    public CallbackHandle() {
    }
}
