/*
 * Builds the CGPoint layout with field widths picked at run time, so one class serves both 32-bit
 * and 64-bit Quartz calls. CGRect reuses the same choice for its size fields.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.AbstractFloat;
import com.jniwrapper.DoubleFloat;
import com.jniwrapper.Parameter;
import com.jniwrapper.PlatformContext;
import com.jniwrapper.SingleFloat;
import com.jniwrapper.Structure;

/**
 * CGPoint: two CGFloats, 4-byte floats on 32-bit and PowerPC platforms, 8-byte doubles otherwise.
 */
public final class CGPoint extends Structure {
    public final AbstractFloat x;
    public final AbstractFloat y;

    public CGPoint() {
        x = cgFloat();
        y = cgFloat();
        init(new Parameter[]{x, y});
    }

    /**
     * Called once per field. On 64-bit Intel neither test holds, so this returns DoubleFloat and
     * the point takes 16 bytes.
     */
    static AbstractFloat cgFloat() {
        if (PlatformContext.isX32() || PlatformContext.isPPC()) {
            return new SingleFloat();
        }
        return new DoubleFloat();
    }
}
