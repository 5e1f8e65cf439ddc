// Stand-in for the native-call layer's wide string, backed by JNA: inline NUL-terminated UTF-16LE (Windows WCHAR).
package com.jniwrapper;

import java.nio.charset.Charset;

public class WideString extends Parameter {
    private static final Charset UTF16LE = Charset.forName("UTF-16LE");
    private final int length;

    public WideString(String value) {
        byte[] bytes = value.getBytes(UTF16LE);
        length = bytes.length + 2;
        getNativeMemory().write(0, bytes, 0, bytes.length);
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    int alignment() {
        return 2;
    }

    public String getValue() {
        return readFrom(address());
    }

    /** The NUL-terminated UTF-16LE string at a native address; null for 0. */
    public static String readFrom(long address) {
        if (address == 0)
            return null;
        com.sun.jna.Pointer p = new com.sun.jna.Pointer(address);
        int n = 0;
        while (p.getShort(n) != 0)
            n += 2;
        return new String(p.getByteArray(0, n), UTF16LE);
    }

    @Override
    public String toString() {
        return getValue();
    }
}
