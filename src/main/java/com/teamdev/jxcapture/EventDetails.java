package com.teamdev.jxcapture;

import com.jniwrapper.Pointer;

/**
 * Carbon EventRef: the event a handler receives and the event converters read.
 */
public final class EventDetails extends Pointer.Void {
    public EventDetails() {
    }

    public EventDetails(long event) {
        super(event);
    }
}
