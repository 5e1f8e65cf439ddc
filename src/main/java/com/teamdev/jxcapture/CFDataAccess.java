/*
 * A singleton that returns the start address of a CFData's bytes; the pointer is usable only while
 * that CFData is alive and unchanged.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.Pointer;

/**
 * Address of the bytes of a CFData (CFDataGetBytePtr).
 */
public final class CFDataAccess {
    private static final CFDataAccess instance = new CFDataAccess();

    private CFDataAccess() {
    }

    public static CFDataAccess getInstance() {
        return instance;
    }

    public Pointer getBytePtr(CFDataRef data) {
        Pointer.Void result = new Pointer.Void();
        CoreFoundationLibrary.getInstance().getFunction("CFDataGetBytePtr").invoke(result, data);
        return result;
    }
}
