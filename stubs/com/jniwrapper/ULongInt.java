// Stand-in for the native-call layer's unsigned C long integer, backed by JNA.
package com.jniwrapper;

public class ULongInt extends IntegerParameter {
    public ULongInt() {
        this(0);
    }

    public ULongInt(long value) {
        super(com.sun.jna.Native.LONG_SIZE, false, value);
    }
}
