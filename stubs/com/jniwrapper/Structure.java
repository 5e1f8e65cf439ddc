// Stand-in for the native-call layer's Structure, backed by JNA: members laid out as a C compiler does.
package com.jniwrapper;

import java.lang.reflect.Constructor;
import java.util.Set;

public class Structure extends Parameter {
    private Parameter[] members = new Parameter[0];
    private long[] offsets = new long[0];
    private int length;
    private int align = 1;

    protected void init(Parameter[] members) {
        init(members, (short) 8);
    }

    /** Lays members out in order, each aligned to min(natural, pack); BitFields fill 32-bit units LSB-first. */
    protected void init(Parameter[] members, short pack) {
        long[] offs = new long[members.length];
        int[] shifts = new int[members.length];
        long off = 0;
        int maxAlign = 1, unitBits = -1;
        long unitOff = 0;
        for (int i = 0; i < members.length; i++) {
            Parameter m = members[i];
            if (m instanceof BitField) {
                int width = ((BitField) m).width;
                if (unitBits < 0 || unitBits + width > 32) {
                    int a = Math.min(4, pack);
                    unitOff = off = roundUp(off, a);
                    off += 4;
                    unitBits = 0;
                    maxAlign = Math.max(maxAlign, a);
                }
                offs[i] = unitOff;
                shifts[i] = unitBits;
                unitBits += width;
                continue;
            }
            unitBits = -1;
            int a = Math.max(1, Math.min(m.alignment(), pack));
            off = roundUp(off, a);
            offs[i] = off;
            off += m.getLength();
            maxAlign = Math.max(maxAlign, a);
        }
        this.length = (int) roundUp(off, maxAlign);
        this.align = maxAlign;
        com.sun.jna.Memory block = new com.sun.jna.Memory(Math.max(1, length));
        block.clear();
        for (int i = 0; i < members.length; i++) {
            if (members[i] instanceof BitField)
                ((BitField) members[i]).place(block, offs[i], shifts[i]);
            else
                members[i].bind(block, offs[i], true);
        }
        this.members = members.clone();
        this.offsets = offs;
        bind(block, 0, false);
    }

    static long roundUp(long value, int align) {
        return (value + align - 1) / align * align;
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    int alignment() {
        return align;
    }

    @Override
    void rebindChildren() {
        com.sun.jna.Memory block = (com.sun.jna.Memory) getNativeMemory();
        for (int i = 0; i < members.length; i++)
            members[i].bind(block, offsets[i], false);
    }

    @Override
    void prepare(Set<Parameter> seen, boolean trampolines) {
        if (seen.add(this))
            for (Parameter m : members)
                m.prepare(seen, trampolines);
    }

    Parameter[] members() {
        return members;
    }

    /** Copies the source's bytes into this structure's own memory. */
    public void initFrom(Structure source) {
        int n = Math.min(getLength(), source.getLength());
        if (n > 0)
            getNativeMemory().write(0, source.getNativeMemory().getByteArray(0, n), 0, n);
    }

    /** A new instance made by the no-arg constructor, holding a copy of this structure's bytes. */
    @Override
    public Object clone() {
        try {
            Constructor<? extends Structure> c = getClass().getDeclaredConstructor();
            c.setAccessible(true);
            Structure copy = c.newInstance();
            copy.initFrom(this);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot clone " + getClass().getName(), e);
        }
    }
}
