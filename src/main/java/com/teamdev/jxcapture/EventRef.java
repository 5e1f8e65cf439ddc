package com.teamdev.jxcapture;

import com.jniwrapper.Pointer;

/**
 * Carbon EventRef: the event a handler receives and the event converters read.
 */
public final class EventRef extends Pointer.Void {
    public EventRef() {
    }

    public EventRef(long event) {
        super(event);
    }
}
