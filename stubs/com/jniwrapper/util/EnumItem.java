// Stand-in for the native-call layer's EnumItem: an int-valued enumeration constant.
package com.jniwrapper.util;

public class EnumItem {
    private final int value;

    protected EnumItem(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((EnumItem) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
