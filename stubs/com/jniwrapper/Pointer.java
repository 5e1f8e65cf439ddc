// Stand-in for the native-call layer's Pointer, backed by JNA: a pointer-size slot plus its referent.
package com.jniwrapper;

import java.util.Set;

public class Pointer extends Parameter {
    private final Parameter referent;
    /** The referent address last written into the slot; a slot changed by anyone else is left alone. */
    private long synced;

    public Pointer(Parameter referent) {
        this(referent, false);
    }

    public Pointer(Parameter referent, boolean isNull) {
        this.referent = isNull ? null : referent;
        if (this.referent != null)
            setHandle(synced = this.referent.address());
    }

    @Override
    public int getLength() {
        return com.sun.jna.Native.POINTER_SIZE;
    }

    public Parameter getReferent() {
        return referent;
    }

    /** The address held in the slot. */
    public long getPointerHandle() {
        return com.sun.jna.Pointer.nativeValue(getNativeMemory().getPointer(0));
    }

    void setHandle(long address) {
        Function.putBits(getNativeMemory(), getLength(), address);
    }

    public boolean isNull() {
        return getPointerHandle() == 0;
    }

    /** Copies target's referent length of bytes from the address in this slot into target's referent. */
    public void castTo(Pointer target) {
        Parameter dst = target.getReferent();
        int length = dst == null ? 0 : dst.getLength();
        if (length == 0)
            return;
        if (isNull())
            throw new IllegalStateException("castTo from a NULL pointer");
        byte[] bytes = new com.sun.jna.Pointer(getPointerHandle()).getByteArray(0, length);
        dst.getNativeMemory().write(0, bytes, 0, length);
    }

    @Override
    void prepare(Set<Parameter> seen, boolean trampolines) {
        if (referent == null || !seen.add(this))
            return;
        if (getPointerHandle() == synced)
            setHandle(synced = referent.address());
        referent.prepare(seen, trampolines);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[0x" + Long.toHexString(getPointerHandle()) + ']';
    }

    /** An untyped pointer or handle. */
    public static class Void extends Pointer {
        public Void() {
            super(null, true);
        }

        public Void(long value) {
            super(null, true);
            setHandle(value);
        }

        public long getValue() {
            return getPointerHandle();
        }

        public void setValue(long value) {
            setHandle(value);
        }
    }

    /** A pointer to data the callee only reads. */
    public static class Const extends Pointer {
        public Const(Parameter referent) {
            super(referent);
        }
    }

    /** A pointer to data the callee only writes. */
    public static class OutOnly extends Pointer {
        public OutOnly(Parameter referent) {
            super(referent);
        }
    }
}
