// Stand-in for the native-call layer's signed C long integer, backed by JNA.
package com.jniwrapper;

public class LongInt extends IntegerParameter {
    public LongInt() {
        this(0);
    }

    public LongInt(long value) {
        super(com.sun.jna.Native.LONG_SIZE, true, value);
    }
}
