package com.teamdev.jxcapture;

import com.jniwrapper.Pointer;

/**
 * Address of the bytes of a CFData (CFDataGetBytePtr).
 */
public final class CGImageDataAccess {
    private static final CGImageDataAccess instance = new CGImageDataAccess();

    private CGImageDataAccess() {
    }

    public static CGImageDataAccess getInstance() {
        return instance;
    }

    public Pointer getBytePtr(CGImageHandle data) {
        Pointer.Void result = new Pointer.Void();
        CoreFoundationLibrary.getInstance().getFunction("CFDataGetBytePtr").invoke(result, data);
        return result;
    }
}
