// Stand-in for the native-call layer's integer base, backed by JNA (package-private helper).
package com.jniwrapper;

abstract class IntegerParameter extends Parameter {
    private final int size;
    private final boolean signed;

    IntegerParameter(int size, boolean signed, long value) {
        this.size = size;
        this.signed = signed;
        Function.putBits(getNativeMemory(), size, value);
    }

    @Override
    public int getLength() {
        return size;
    }

    public long getValue() {
        com.sun.jna.Pointer p = getNativeMemory();
        switch (size) {
            case 1: return signed ? p.getByte(0) : p.getByte(0) & 0xFFL;
            case 2: return signed ? p.getShort(0) : p.getShort(0) & 0xFFFFL;
            case 4: return signed ? p.getInt(0) : p.getInt(0) & 0xFFFFFFFFL;
            default: return p.getLong(0);
        }
    }

    public void setValue(long value) {
        Function.putBits(getNativeMemory(), size, value);
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
