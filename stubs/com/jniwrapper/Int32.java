// Stand-in for the native-call layer's Int32 integer, backed by JNA.
package com.jniwrapper;

public class Int32 extends IntegerParameter {
    public Int32() {
        this(0);
    }

    public Int32(long value) {
        super(4, true, value);
    }
}
