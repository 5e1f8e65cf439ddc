package com.teamdev.jxdesktop.win32;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

/**
 * POINT.
 */
public class Win32Point extends Structure {

    private final Int32 x = new Int32();
    private final Int32 y = new Int32();

    public Win32Point() {
        init(new Parameter[]{x, y});
    }

    public Win32Point(int x, int y) {
        this();
        this.x.setValue(x);
        this.y.setValue(y);
    }

    public long getX() {
        return x.getValue();
    }

    public long getY() {
        return y.getValue();
    }
}
