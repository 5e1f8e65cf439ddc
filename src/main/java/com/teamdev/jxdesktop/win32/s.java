package com.teamdev.jxdesktop.win32;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

/**
 * POINT.
 */
public class s extends Structure {

    private final Int32 x = new Int32();
    private final Int32 y = new Int32();

    public s() {
        init(new Parameter[]{x, y});
    }

    public s(int x, int y) {
        this();
        this.x.setValue(x);
        this.y.setValue(y);
    }

    public long b() {
        return x.getValue();
    }

    public long c() {
        return y.getValue();
    }
}
