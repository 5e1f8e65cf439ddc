// Stand-in for the native-call layer's Parameter, backed by JNA: a view on zeroed native memory.
package com.jniwrapper;

import java.util.Arrays;
import java.util.Set;

public abstract class Parameter {
    private com.sun.jna.Memory memory;

    public abstract int getLength();

    /** The JNA view of this parameter's bytes (own zeroed block, or a view into its container's block). */
    public com.sun.jna.Pointer getNativeMemory() {
        if (memory == null) {
            memory = new com.sun.jna.Memory(Math.max(1, getLength()));
            memory.clear();
        }
        return memory;
    }

    /** Re-points this parameter at block+offset, keeping its bytes when copy is set. */
    void bind(com.sun.jna.Memory block, long offset, boolean copy) {
        byte[] old = copy && memory != null ? memory.getByteArray(0, getLength()) : null;
        memory = (com.sun.jna.Memory) block.share(offset, getLength());
        if (old != null)
            memory.write(0, old, 0, old.length);
        rebindChildren();
    }

    /** Replaces the own block (used when a parameter changes its size). */
    void reallocate() {
        memory = null;
    }

    void rebindChildren() {
    }

    /** Before a call: pointer slots get their referents' current addresses, callbacks (for native code) a trampoline. */
    void prepare(Set<Parameter> seen, boolean trampolines) {
    }

    /** Natural C alignment inside a structure. */
    int alignment() {
        int length = getLength();
        return length >= 8 ? 8 : length >= 4 ? 4 : length >= 2 ? 2 : 1;
    }

    long address() {
        return com.sun.jna.Pointer.nativeValue(getNativeMemory());
    }

    byte[] contents() {
        return getNativeMemory().getByteArray(0, getLength());
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Arrays.equals(contents(), ((Parameter) o).contents());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(contents());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('[');
        for (byte b : contents())
            sb.append(String.format("%02x", b));
        return sb.append(']').toString();
    }
}
