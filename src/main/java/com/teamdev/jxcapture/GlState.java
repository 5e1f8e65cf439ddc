/*
 * Thin OpenGL entry points that act on whatever context is current, so a context must be made
 * current (as OpenGLContext.makeCurrentContext does) before any call; a pixel read goes
 * readBuffer, pixelStore, then readPixels.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.Int;
import com.jniwrapper.Library;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt32;

/**
 * OpenGL calls on the current context.
 */
public final class GlState {
    private static final GlState instance = new GlState();
    private final Library library = new Library("OpenGL");

    private GlState() {
    }

    public static GlState getInstance() {
        return instance;
    }

    public void readBuffer(long mode) {
        // Each call looks the function up by name in the OpenGL library again; GL enums travel as
        // unsigned 32-bit values.
        library.getFunction("glReadBuffer").invoke(null, new UInt32(mode));
    }

    /**
     * Waits until the drawing so far is complete (glFinish); the argument is not passed on.
     */
    public void finish(int state) {
        library.getFunction("glFinish").invoke(null);
    }

    public void pixelStore(int name, int param) {
        // Pack settings such as row alignment change how readPixels lays out rows in the
        // destination buffer.
        library.getFunction("glPixelStorei").invoke(null, new UInt32(name), new Int(param));
    }

    public void readPixels(int x, int y, int width, int height, int format, int type, Pointer.Void pixels) {
        library.getFunction("glReadPixels").invoke(null, new Int(x), new Int(y), new Int(width),
                new Int(height), new UInt32(format), new UInt32(type), pixels);
    }
}
