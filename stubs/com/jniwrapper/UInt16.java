// Stand-in for the native-call layer's UInt16 integer, backed by JNA.
package com.jniwrapper;

public class UInt16 extends IntegerParameter {
    public UInt16() {
        this(0);
    }

    public UInt16(long value) {
        super(2, false, value);
    }
}
