// Stand-in for the native-call layer's floating-point base, backed by JNA.
package com.jniwrapper;

public abstract class AbstractFloat extends Parameter {
    public double getValue() {
        return getLength() == 4 ? getNativeMemory().getFloat(0) : getNativeMemory().getDouble(0);
    }

    public void setValue(double value) {
        if (getLength() == 4)
            getNativeMemory().setFloat(0, (float) value);
        else
            getNativeMemory().setDouble(0, value);
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
