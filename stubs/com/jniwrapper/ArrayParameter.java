// Stand-in for the native-call layer's array base, backed by JNA: contiguous elements, created on first access.
package com.jniwrapper;

import java.util.Set;

public abstract class ArrayParameter extends Parameter {
    private final Class<?> elementType;
    private final int count;
    private final int stride;
    private final int elementAlign;
    private Parameter[] elements;

    ArrayParameter(Class<?> elementType, int count) {
        Parameter sample = create(elementType);
        this.elementType = elementType;
        this.count = count;
        this.elementAlign = sample.alignment();
        this.stride = (int) Structure.roundUp(sample.getLength(), elementAlign);
    }

    /** Copies the given elements in; they become views of the array block. */
    ArrayParameter(Parameter[] elements) {
        this.elementType = elements.length == 0 ? UInt8.class : elements[0].getClass();
        this.count = elements.length;
        this.elementAlign = count == 0 ? 1 : elements[0].alignment();
        this.stride = count == 0 ? 0 : (int) Structure.roundUp(elements[0].getLength(), elementAlign);
        this.elements = elements.clone();
        rebind(true);
    }

    private static Parameter create(Class<?> type) {
        try {
            java.lang.reflect.Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return (Parameter) c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + type.getName(), e);
        }
    }

    public int getElementCount() {
        return count;
    }

    public Parameter getElement(int index) {
        if (elements == null)
            elements = new Parameter[count];
        if (elements[index] == null) {
            elements[index] = create(elementType);
            elements[index].bind((com.sun.jna.Memory) getNativeMemory(), (long) index * stride, false);
        }
        return elements[index];
    }

    @Override
    public int getLength() {
        return count * stride;
    }

    @Override
    int alignment() {
        return elementAlign;
    }

    private void rebind(boolean copy) {
        if (elements == null)
            return;
        com.sun.jna.Memory block = (com.sun.jna.Memory) getNativeMemory();
        for (int i = 0; i < count; i++)
            if (elements[i] != null)
                elements[i].bind(block, (long) i * stride, copy);
    }

    @Override
    void rebindChildren() {
        rebind(false);
    }

    @Override
    void prepare(Set<Parameter> seen, boolean trampolines) {
        if (elements != null && seen.add(this))
            for (Parameter e : elements)
                if (e != null)
                    e.prepare(seen, trampolines);
    }
}
