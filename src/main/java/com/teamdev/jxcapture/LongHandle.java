package com.teamdev.jxcapture;

/**
 * Wraps a raw long handle; the no-argument form keeps the base default.
 */
public final class LongHandle extends AbstractHandle {
    public LongHandle() {
    }

    public LongHandle(long handle) {
        super(handle);
    }
}
