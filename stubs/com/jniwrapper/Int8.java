// Stand-in for the native-call layer's Int8 integer, backed by JNA.
package com.jniwrapper;

public class Int8 extends IntegerParameter {
    public Int8() {
        this(0);
    }

    public Int8(long value) {
        super(1, true, value);
    }
}
