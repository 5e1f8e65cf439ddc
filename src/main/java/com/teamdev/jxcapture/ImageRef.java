package com.teamdev.jxcapture;

import com.jniwrapper.Pointer;

/**
 * CGImageRef; the caller owns it and releases it with CGImageRelease.
 */
public final class ImageRef extends Pointer.Void {
    public ImageRef() {
    }
}
