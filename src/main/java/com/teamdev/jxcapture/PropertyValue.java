package com.teamdev.jxcapture;

import com.jniwrapper.Pointer;

/**
 * A window property as XGetWindowProperty returns it. Format-32 items are C longs.
 */
public final class PropertyValue {
    /**
     * Number of items; 0 when the window has no such property.
     */
    public long count;
    /**
     * The property data, owned by Xlib until {@link ScreenCapture#freeProperty}; a NULL pointer
     * when the property is missing.
     */
    public Pointer.Void data = new Pointer.Void();
}
