// Stand-in for the native-call layer's 4-byte boolean, backed by JNA.
package com.jniwrapper;

public class IntBool extends Parameter {
    public IntBool() {
    }

    public IntBool(boolean value) {
        setValue(value);
    }

    @Override
    public int getLength() {
        return 4;
    }

    public boolean getValue() {
        return getNativeMemory().getInt(0) != 0;
    }

    public void setValue(boolean value) {
        getNativeMemory().setInt(0, value ? 1 : 0);
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
