// Stand-in for the native-call layer's 1-byte boolean, backed by JNA.
package com.jniwrapper;

public class Bool extends Parameter {
    public Bool() {
    }

    public Bool(boolean value) {
        setValue(value);
    }

    @Override
    public int getLength() {
        return 1;
    }

    public boolean getValue() {
        return getNativeMemory().getByte(0) != 0;
    }

    public void setValue(boolean value) {
        getNativeMemory().setByte(0, (byte) (value ? 1 : 0));
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
