/*
 * Native startup input structure of four members: a version fixed at 1, a void callback pointer
 * and two boolean flags left at their defaults.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.IntBool;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;

/**
 * GdiplusStartupInput for GDI+ version 1, with the background thread kept.
 */
public class StartupInput extends Structure {

    private final UInt32 version = new UInt32(1);
    private final Pointer.Void debugEventCallback = new Pointer.Void();
    private final IntBool suppressBackgroundThread = new IntBool();
    private final IntBool suppressExternalCodecs = new IntBool();

    public StartupInput() {
        // The order of this array sets the native memory layout, so it must follow the C
        // structure's member order.
        init(new Parameter[]{version, debugEventCallback, suppressBackgroundThread, suppressExternalCodecs});
    }
}
