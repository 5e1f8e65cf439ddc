// Stand-in for the native-call layer's AnsiString, backed by JNA: an inline NUL-terminated char buffer (UTF-8).
package com.jniwrapper;

import java.nio.charset.Charset;

public class AnsiString extends Parameter {
    private static final Charset CHARSET = Charset.forName("UTF-8");
    private int length = 256;

    /** An empty 256-byte buffer for native code to fill. */
    public AnsiString() {
    }

    public AnsiString(String value) {
        length = value.getBytes(CHARSET).length + 1;
        setValue(value);
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    int alignment() {
        return 1;
    }

    public String getValue() {
        return getNativeMemory().getString(0, CHARSET.name());
    }

    /** Writes in place; a longer value gets a new, larger buffer of its own. */
    public void setValue(String value) {
        byte[] bytes = value.getBytes(CHARSET);
        if (bytes.length + 1 > length) {
            length = bytes.length + 1;
            reallocate();
        }
        getNativeMemory().write(0, bytes, 0, bytes.length);
        getNativeMemory().setByte(bytes.length, (byte) 0);
    }

    /** The NUL-terminated string at a native address; null for 0. */
    public static String readFrom(long address) {
        return address == 0 ? null : new com.sun.jna.Pointer(address).getString(0, CHARSET.name());
    }

    @Override
    public String toString() {
        return getValue();
    }
}
