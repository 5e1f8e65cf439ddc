package com.teamdev.jxdesktop;

/**
 * The operating system the JVM runs on, with its version and processor architecture.
 * Two systems are equal when kind and version match; the architecture is not compared.
 */
public abstract class OS {

    /**
     * PowerPC or another processor, from the "os.arch" property.
     */
    public enum Architecture {
        ppc, other
    }

    private final String version;
    private final Architecture architecture;

    protected OS(String version) {
        this.version = version;
        architecture = System.getProperty("os.arch", "").toLowerCase().startsWith("ppc") ? Architecture.ppc : Architecture.other;
    }

    /**
     * Reads the system properties again on every call, so a changed "os.name" is seen at once.
     */
    public static OS detect() {
        final String name = System.getProperty("os.name", "").toLowerCase();
        final String version = System.getProperty("os.version", "");
        if (name.startsWith("windows")) {
            return new Windows(version);
        }
        if (name.startsWith("mac")) {
            // Only major.minor identifies a release: "10.6.8" is Snow Leopard.
            final String[] parts = version.split("\\.");
            return new MacOSX(parts.length > 1 ? parts[0] + "." + parts[1] : version);
        }
        if (name.startsWith("linux")) {
            return new Linux(version);
        }
        throw new UnsupportedOperationException("Unsupported operating system: " + name);
    }

    public Architecture getArchitecture() {
        return architecture;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && version.equals(((OS) o).version);
    }

    public int hashCode() {
        return 31 * getClass().hashCode() + version.hashCode();
    }

    public String toString() {
        return getClass().getSimpleName() + " " + version + " (" + architecture + ")";
    }

    public static final class Windows extends OS {
        public Windows(String version) {
            super(version);
        }
    }

    public static final class MacOSX extends OS {
        public static final MacOSX Tiger = new MacOSX("10.4");
        public static final MacOSX Leopard = new MacOSX("10.5");
        public static final MacOSX SnowLeopard = new MacOSX("10.6");
        public static final MacOSX Lion = new MacOSX("10.7");

        public MacOSX(String version) {
            super(version);
        }
    }

    public static final class Linux extends OS {
        public Linux(String version) {
            super(version);
        }
    }
}
