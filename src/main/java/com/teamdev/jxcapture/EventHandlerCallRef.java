package com.teamdev.jxcapture;

import com.jniwrapper.Pointer;

/**
 * EventHandlerCallRef, the first argument of a Carbon event handler.
 */
public final class EventHandlerCallRef extends Pointer.Void {
    public EventHandlerCallRef() {
    }
}
