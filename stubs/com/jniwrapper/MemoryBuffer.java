// Stand-in for the native-call layer's MemoryBuffer, backed by JNA: a block of native memory.
package com.jniwrapper;

public class MemoryBuffer {
    private final com.sun.jna.Pointer pointer;
    private final int length;

    MemoryBuffer(com.sun.jna.Pointer pointer, int length) {
        this.pointer = pointer;
        this.length = length;
    }

    public long getHandle() {
        return com.sun.jna.Pointer.nativeValue(pointer);
    }

    public int getLength() {
        return length;
    }

    public void readByteArray(int offset, byte[] dst, int dstOffset, int length) {
        pointer.read(offset, dst, dstOffset, length);
    }

    public byte[] readByteArray(int offset, int length) {
        byte[] result = new byte[length];
        readByteArray(offset, result, 0, length);
        return result;
    }
}
