/*
 * Native point of two signed 32-bit coordinates, x then y, forming an 8-byte structure for native
 * calls.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

/**
 * A point of two 32-bit coordinates.
 */
public final class PointStruct extends Structure {
    private final Int32 x = new Int32();
    private final Int32 y = new Int32();

    public PointStruct() {
        init(new Parameter[]{x, y});
    }
}
