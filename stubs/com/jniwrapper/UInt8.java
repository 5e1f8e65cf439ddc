// Stand-in for the native-call layer's UInt8 integer, backed by JNA.
package com.jniwrapper;

public class UInt8 extends IntegerParameter {
    public UInt8() {
        this(0);
    }

    public UInt8(long value) {
        super(1, false, value);
    }
}
