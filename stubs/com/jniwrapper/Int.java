// Stand-in for the native-call layer's Int integer, backed by JNA.
package com.jniwrapper;

public class Int extends IntegerParameter {
    public Int() {
        this(0);
    }

    public Int(long value) {
        super(4, true, value);
    }
}
