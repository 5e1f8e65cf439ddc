// Stand-in for the native-call layer's UInt32 integer, backed by JNA.
package com.jniwrapper;

public class UInt32 extends IntegerParameter {
    public UInt32() {
        this(0);
    }

    public UInt32(long value) {
        super(4, false, value);
    }
}
