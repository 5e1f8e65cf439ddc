// Stand-in for the native-call layer's UInt integer, backed by JNA.
package com.jniwrapper;

public class UInt extends IntegerParameter {
    public UInt() {
        this(0);
    }

    public UInt(long value) {
        super(4, false, value);
    }
}
