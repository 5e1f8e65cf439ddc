package com.teamdev.jxcapture;

import com.jniwrapper.Pointer;

/**
 * Reads a CFArray; the values it returns are not retained.
 */
public final class o {
    private final Pointer.Void array;

    public o(Pointer.Void array) {
        this.array = array;
    }

    public int a() {
        a count = new a();
        CoreFoundationLibrary.getInstance().getFunction("CFArrayGetCount").invoke(count, array);
        return (int) count.getValue();
    }

    public Pointer.Void a(int index) {
        Pointer.Void value = new Pointer.Void();
        CoreFoundationLibrary.getInstance().getFunction("CFArrayGetValueAtIndex").invoke(value, array, new a(index));
        return value;
    }
}
