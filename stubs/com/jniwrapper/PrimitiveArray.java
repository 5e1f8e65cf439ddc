// Stand-in for the native-call layer's PrimitiveArray, backed by JNA: an inline array of scalars.
package com.jniwrapper;

public class PrimitiveArray extends ArrayParameter {
    public PrimitiveArray(Class elementType, int count) {
        super(elementType, count);
    }

    public PrimitiveArray(byte[] data) {
        super(UInt8.class, data.length);
        getNativeMemory().write(0, data, 0, data.length);
    }

    public PrimitiveArray(Parameter[] elements) {
        super(elements);
    }

    public byte[] toByteArray() {
        return contents();
    }
}
