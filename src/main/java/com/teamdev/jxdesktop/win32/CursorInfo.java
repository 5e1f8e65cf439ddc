package com.teamdev.jxdesktop.win32;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;

/**
 * CURSORINFO; cbSize is preset, as GetCursorInfo requires.
 */
public class CursorInfo extends Structure {

    /**
     * CURSOR_SHOWING in flags.
     */
    public static final int SHOWING = 1;

    private final UInt32 size = new UInt32();
    private final UInt32 flags = new UInt32();
    private final Handle cursor = new Handle();
    private final Win32Point position = new Win32Point();

    public CursorInfo() {
        init(new Parameter[]{size, flags, cursor, position});
        size.setValue(getLength());
    }

    public long getFlags() {
        return flags.getValue();
    }

    public Handle getCursor() {
        return cursor;
    }

    public Win32Point getPosition() {
        return position;
    }
}
