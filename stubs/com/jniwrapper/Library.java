// Stand-in for the native-call layer's Library, backed by JNA: loads real libraries, or dispatches to the
// Java stand-in (package standin) of a Windows or macOS library on other hosts.
package com.jniwrapper;

import java.util.HashMap;
import java.util.Map;

public class Library {
    private static final String[] WINDOWS = {"gdi32", "Gdi32", "user32", "User32", "gdiplus", "GdiPlus",
            "kernel32", "Kernel32", "avicap32", "Avicap32"};
    private static final String[] MAC = {"coregraphics", "CoreGraphics", "corefoundation", "CoreFoundation",
            "applicationservices", "ApplicationServices", "carbon", "Carbon", "opengl", "OpenGL", "objc", "ObjC",
            "jxcapture", "CaptureHelper", "jniwrap", "MessageLoopHelper"};
    /** Library key -> stand-in class name, for the keys this host cannot load. */
    private static final Map<String, String> STAND_INS = new HashMap<String, String>();
    /** One stand-in instance per key. */
    private static final Map<String, Object> INSTANCES = new HashMap<String, Object>();
    /** Loaded native libraries, held so that JNA does not unload them while they are in use. */
    private static final Map<String, com.sun.jna.NativeLibrary> LOADED = new HashMap<String, com.sun.jna.NativeLibrary>();

    static {
        for (int i = 0; !com.sun.jna.Platform.isWindows() && i < WINDOWS.length; i += 2)
            STAND_INS.put(WINDOWS[i], "standin." + WINDOWS[i + 1]);
        for (int i = 0; !com.sun.jna.Platform.isMac() && i < MAC.length; i += 2)
            STAND_INS.put(MAC[i], "standin." + MAC[i + 1]);
    }

    private final String name;
    private final String key;

    public Library(String name) {
        this.name = name;
        this.key = key(name);
    }

    /** The name without directories, library suffixes and a leading "lib", lower-cased. */
    static String key(String name) {
        String key = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        key = key.replaceFirst("(?i)(\\.dll|\\.dylib|\\.framework|\\.so(\\.[0-9.]*)?)$", "");
        if (key.startsWith("lib"))
            key = key.substring(3);
        return key.toLowerCase();
    }

    public Function getFunction(String name) {
        return new Function(this, name);
    }

    public String getName() {
        return name;
    }

    boolean usesStandIn() {
        return STAND_INS.containsKey(key);
    }

    /** The shared stand-in of this library; UnsatisfiedLinkError("library!function") if its class is missing. */
    Object standIn(String function) {
        synchronized (INSTANCES) {
            Object instance = INSTANCES.get(key);
            if (instance == null) {
                try {
                    instance = Class.forName(STAND_INS.get(key)).getConstructor().newInstance();
                } catch (ReflectiveOperationException | LinkageError e) {
                    UnsatisfiedLinkError error = new UnsatisfiedLinkError(name + "!" + function);
                    error.initCause(e);
                    throw error;
                }
                INSTANCES.put(key, instance);
            }
            return instance;
        }
    }

    com.sun.jna.NativeLibrary nativeLibrary() {
        synchronized (LOADED) {
            com.sun.jna.NativeLibrary library = LOADED.get(name);
            if (library == null) {
                try {
                    library = com.sun.jna.NativeLibrary.getInstance(name);
                } catch (UnsatisfiedLinkError e) {
                    library = com.sun.jna.NativeLibrary.getInstance(key);
                }
                LOADED.put(name, library);
            }
            return library;
        }
    }
}
