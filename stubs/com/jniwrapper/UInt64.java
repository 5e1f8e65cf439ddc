// Stand-in for the native-call layer's UInt64 integer, backed by JNA.
package com.jniwrapper;

public class UInt64 extends IntegerParameter {
    public UInt64() {
        this(0);
    }

    public UInt64(long value) {
        super(8, false, value);
    }
}
