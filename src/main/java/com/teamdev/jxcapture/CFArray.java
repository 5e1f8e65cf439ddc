/*
 * Wraps a CFArrayRef pointer and forwards count and element queries to CoreFoundation; it neither
 * retains nor releases the array.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.Pointer;

/**
 * Reads a CFArray; the values it returns are not retained.
 */
public final class CFArray {
    private final Pointer.Void array;

    public CFArray(Pointer.Void array) {
        this.array = array;
    }

    public int getCount() {
        CFIndex count = new CFIndex();
        CoreFoundationLibrary.getInstance().getFunction("CFArrayGetCount").invoke(count, array);
        return (int) count.getValue();
    }

    /**
     * index must lie in 0..getCount()-1, and the pointer stays valid only while the array holds
     * the element.
     */
    public Pointer.Void getValueAtIndex(int index) {
        Pointer.Void value = new Pointer.Void();
        CoreFoundationLibrary.getInstance().getFunction("CFArrayGetValueAtIndex").invoke(value, array, new CFIndex(index));
        return value;
    }
}
