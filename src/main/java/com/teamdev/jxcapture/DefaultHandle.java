package com.teamdev.jxcapture;

/**
 * Adds nothing to NativeBase and serves only as a distinct type.
 */
public final class DefaultHandle extends NativeBase {
}
