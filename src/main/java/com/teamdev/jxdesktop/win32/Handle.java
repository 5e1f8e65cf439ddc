package com.teamdev.jxdesktop.win32;

import com.jniwrapper.Pointer;

/**
 * A Win32 handle: a pointer-sized value, 0 when null.
 */
public class Handle extends Pointer.Void {

    public Handle() {
    }

    public Handle(long value) {
        super(value);
    }
}
