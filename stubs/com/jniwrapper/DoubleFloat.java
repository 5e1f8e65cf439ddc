// Stand-in for the native-call layer's C double, backed by JNA.
package com.jniwrapper;

public class DoubleFloat extends AbstractFloat {
    public DoubleFloat() {
    }

    public DoubleFloat(double value) {
        getNativeMemory().setDouble(0, value);
    }

    @Override
    public int getLength() {
        return 8;
    }
}
