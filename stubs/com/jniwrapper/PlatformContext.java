// Stand-in for the native-call layer's PlatformContext: static platform queries.
package com.jniwrapper;

public final class PlatformContext {
    private PlatformContext() {
    }

    /** A 32-bit process. */
    public static boolean isX32() {
        return com.sun.jna.Native.POINTER_SIZE == 4;
    }

    public static boolean isPPC() {
        String arch = System.getProperty("os.arch", "").toLowerCase();
        return arch.startsWith("ppc") || arch.startsWith("powerpc");
    }

    /** Mac OS X 10.5, read from os.name and os.version. */
    public static boolean isLeopard() {
        return System.getProperty("os.name", "").startsWith("Mac")
                && System.getProperty("os.version", "").matches("10\\.5(\\..*)?");
    }
}
