package com.teamdev.jxcapture;

import com.jniwrapper.Int;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.teamdev.jxdesktop.win32.Handle;

/**
 * Base of GDI and user object handles.
 */
public class NativeBase extends Handle {

    public NativeBase() {
    }

    public NativeBase(long handle) {
        super(handle);
    }

    /**
     * Fills buffer with the description of a GDI object (GetObject).
     *
     * @return the number of bytes written, 0 on failure.
     */
    protected static int getObject(Handle object, Structure buffer) {
        Int result = new Int();
        Gdi32Library.getInstance().getFunction("GetObjectW").invoke(result, object, new Int(buffer.getLength()), new Pointer(buffer));
        return (int) result.getValue();
    }
}
