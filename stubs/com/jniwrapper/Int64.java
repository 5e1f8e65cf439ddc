// Stand-in for the native-call layer's Int64 integer, backed by JNA.
package com.jniwrapper;

public class Int64 extends IntegerParameter {
    public Int64() {
        this(0);
    }

    public Int64(long value) {
        super(8, true, value);
    }
}
