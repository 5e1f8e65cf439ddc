// Stand-in for the native-call layer's C float, backed by JNA.
package com.jniwrapper;

public class SingleFloat extends AbstractFloat {
    public SingleFloat() {
    }

    public SingleFloat(float value) {
        getNativeMemory().setFloat(0, value);
    }

    @Override
    public int getLength() {
        return 4;
    }
}
