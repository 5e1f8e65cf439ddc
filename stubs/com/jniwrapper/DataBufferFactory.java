// Stand-in for the native-call layer's DataBufferFactory, backed by JNA: raw native memory blocks.
package com.jniwrapper;

public class DataBufferFactory {
    private static final DataBufferFactory INSTANCE = new DataBufferFactory();

    public static DataBufferFactory getInstance() {
        return INSTANCE;
    }

    /** A view of size bytes of foreign memory at address (not owned). */
    public MemoryBuffer createExternMemoryBuffer(long address, int size) {
        return new MemoryBuffer(new com.sun.jna.Pointer(address), size);
    }

    /** An owned, zeroed block, freed by the garbage collector. */
    public MemoryBuffer allocateMemoryBuffer(int size) {
        com.sun.jna.Memory memory = new com.sun.jna.Memory(Math.max(1, size));
        memory.clear();
        return new MemoryBuffer(memory, size);
    }
}
