package com.teamdev.jxcapture;

import com.jniwrapper.Library;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt32;
import com.jniwrapper.ULongInt;

/**
 * Reads the kind and the parameters of a Carbon event.
 */
public final class CarbonEventReader {
    private static final CarbonEventReader instance = new CarbonEventReader();
    private final Library library = new Library("Carbon");

    private CarbonEventReader() {
    }

    public static CarbonEventReader getInstance() {
        return instance;
    }

    public int getEventKind(EventRef event) {
        UInt32 kind = new UInt32();
        library.getFunction("GetEventKind").invoke(kind, event);
        return (int) kind.getValue();
    }

    /**
     * Returns the OSStatus. The actual type and size are not asked for: ByteCount is pointer-sized,
     * wider than the UInt32 holders the callers pass.
     */
    public long getEventParameter(EventRef event, long name, long type, UInt32 actualType, int bufferSize,
                  UInt32 actualSize, Pointer data) {
        OSStatus status = new OSStatus();
        library.getFunction("GetEventParameter").invoke(status, event, new UInt32(name), new UInt32(type),
                new Pointer(null, true), new ULongInt(bufferSize), new Pointer(null, true), data);
        return status.getValue();
    }
}
