package com.teamdev.jxcapture;

/**
 * The NSOpenGLPixelFormat id that initWithAttributes: returns.
 */
public final class PixelFormatObject extends ObjCId {
    public PixelFormatObject() {
    }
}
