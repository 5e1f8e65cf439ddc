// Stand-in for the native-call layer's ComplexArray, backed by JNA: an inline array of structures.
package com.jniwrapper;

public class ComplexArray extends ArrayParameter {
    public ComplexArray(Structure[] elements) {
        super(elements);
    }

    public ComplexArray(Structure prototype, int count) {
        super(copies(prototype, count));
    }

    private static Structure[] copies(Structure prototype, int count) {
        Structure[] result = new Structure[count];
        for (int i = 0; i < count; i++)
            result[i] = (Structure) prototype.clone();
        return result;
    }
}
