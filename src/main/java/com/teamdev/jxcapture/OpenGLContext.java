/*
 * Wraps an NSOpenGLContext id and sends it the few messages used to set up, make current, refresh
 * and detach an OpenGL context.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.Pointer;

/**
 * NSOpenGLContext.
 */
public final class OpenGLContext extends ObjCObject {
    public OpenGLContext(Pointer.Void id) {
        super(id);
    }

    /**
     * As with any init message, the returned id is the object to use from then on and is nil on
     * failure.
     */
    public ObjCId initWithFormat(NSOpenGLPixelFormatImpl format, OpenGLContext share) {
        return (ObjCId) send("initWithFormat:shareContext:", ObjCId.class, format, share);
    }

    public void makeCurrentContext() {
        send("makeCurrentContext", null);
    }

    public void setFullScreen() {
        send("setFullScreen", null);
    }

    public void update() {
        send("update", null);
    }

    public void clearDrawable() {
        send("clearDrawable", null);
    }
}
