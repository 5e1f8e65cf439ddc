package com.teamdev.jxcapture;

import com.jniwrapper.Pointer;

/**
 * An open X display connection (Display*).
 */
public final class XDisplay {
    private Pointer.Void pointer;

    XDisplay(Pointer.Void pointer) {
        this.pointer = pointer;
    }

    /**
     * @return the Display* of this connection, or null once it is closed
     */
    public Pointer.Void getPointer() {
        return pointer;
    }

    void close() {
        pointer = null;
    }
}
