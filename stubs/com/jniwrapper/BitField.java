// Stand-in for the native-call layer's BitField, backed by JNA: bits inside a 32-bit unit of a Structure.
package com.jniwrapper;

public class BitField extends Parameter {
    final int width;
    int shift;

    public BitField(int width) {
        this.width = width;
    }

    @Override
    public int getLength() {
        return 4;
    }

    private long mask() {
        return width >= 32 ? 0xFFFFFFFFL : (1L << width) - 1;
    }

    public long getValue() {
        return (getNativeMemory().getInt(0) & 0xFFFFFFFFL) >>> shift & mask();
    }

    public void setValue(long value) {
        long unit = getNativeMemory().getInt(0) & 0xFFFFFFFFL;
        unit = unit & ~(mask() << shift) | (value & mask()) << shift;
        getNativeMemory().setInt(0, (int) unit);
    }

    /** Moves the field to a unit of a structure block, keeping its value. */
    void place(com.sun.jna.Memory block, long offset, int newShift) {
        long value = getValue();
        bind(block, offset, false);
        shift = newShift;
        setValue(value);
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
