// Stand-in for the native-call layer's Function, backed by JNA: marshals Parameters through com.sun.jna.Function,
// or dispatches them to the library's Java stand-in.
package com.jniwrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class Function {
    private final Library library;
    private final String name;
    private volatile com.sun.jna.Function function;
    private volatile Method method;

    Function(Library library, String name) {
        this.library = library;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Calls the function; a null returnValue means void, a null argument NULL. Returns the last error
     * (errno or GetLastError, reset to 0 before the call) as an unsigned 32-bit value.
     */
    public long invoke(Parameter returnValue, Parameter... arguments) {
        Parameter[] args = arguments == null ? new Parameter[0] : arguments;
        Set<Parameter> seen = Collections.newSetFromMap(new IdentityHashMap<Parameter, Boolean>());
        boolean standIn = library.usesStandIn();
        for (Parameter p : args)
            if (p != null)
                p.prepare(seen, !standIn);
        if (standIn)
            return callStandIn(returnValue, args);
        Object[] raw = new Object[args.length];
        for (int i = 0; i < args.length; i++)
            raw[i] = toNative(args[i]);
        com.sun.jna.Function f = resolve();
        com.sun.jna.Native.setLastError(0);
        Object result = f.invoke(nativeType(returnValue), raw);
        long error = com.sun.jna.Native.getLastError() & 0xFFFFFFFFL;
        store(returnValue, result);
        return error;
    }

    private UnsatisfiedLinkError unsatisfied() {
        return new UnsatisfiedLinkError(library.getName() + "!" + name);
    }

    private com.sun.jna.Function resolve() {
        if (function == null) {
            try {
                com.sun.jna.NativeLibrary lib = library.nativeLibrary();
                try {
                    function = lib.getFunction(name);
                } catch (UnsatisfiedLinkError e) {
                    if (!com.sun.jna.Platform.isWindows())
                        throw e;
                    function = lib.getFunction(name + "W");
                }
            } catch (UnsatisfiedLinkError e) {
                throw unsatisfied();
            }
        }
        return function;
    }

    /** Calls the stand-in's public method named like the function: (return, arguments...), matched by isInstance. */
    private long callStandIn(Parameter returnValue, Parameter[] args) {
        Object target = library.standIn(name);
        Object[] all = new Object[args.length + 1];
        all[0] = returnValue;
        System.arraycopy(args, 0, all, 1, args.length);
        Method m = method;
        if (m == null || !matches(m, all)) {
            m = null;
            for (Method candidate : target.getClass().getMethods())
                if (candidate.getName().equals(name) && matches(candidate, all)) {
                    m = candidate;
                    break;
                }
            if (m == null)
                throw unsatisfied();
            method = m;
        }
        try {
            Object result = m.invoke(target, all);
            return result instanceof Number ? ((Number) result).longValue() : 0;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException)
                throw (RuntimeException) cause;
            if (cause instanceof Error)
                throw (Error) cause;
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean matches(Method m, Object[] all) {
        Class<?>[] types = m.getParameterTypes();
        if (types.length != all.length)
            return false;
        for (int i = 0; i < all.length; i++)
            if (all[i] != null && !types[i].isInstance(all[i]))
                return false;
        return true;
    }

    static void putBits(com.sun.jna.Pointer p, int size, long value) {
        switch (size) {
            case 1: p.setByte(0, (byte) value); break;
            case 2: p.setShort(0, (short) value); break;
            case 4: p.setInt(0, (int) value); break;
            default: p.setLong(0, value);
        }
    }

    private static boolean isAddress(Parameter p) {
        return p instanceof Pointer || p instanceof Callback;
    }

    private static boolean isBuffer(Parameter p) {
        return p instanceof ArrayParameter || p instanceof AnsiString || p instanceof WideString;
    }

    /** The JNA type a Parameter travels as (void for a null return). */
    static Class<?> nativeType(Parameter p) {
        if (p == null)
            return void.class;
        if (isAddress(p) || isBuffer(p))
            return com.sun.jna.Pointer.class;
        if (p instanceof AbstractFloat)
            return p.getLength() == 4 ? float.class : double.class;
        if (p instanceof Structure)
            return ByValue.carrierType((Structure) p);
        switch (p.getLength()) {
            case 1: return byte.class;
            case 2: return short.class;
            case 4: return int.class;
            case 8: return long.class;
            default: throw new UnsupportedOperationException("Cannot pass " + p.getClass().getName() + " by value");
        }
    }

    /** The JNA value of a Parameter: addresses for pointers and buffers, raw bits for scalars. */
    static Object toNative(Parameter p) {
        if (p == null)
            return null;
        if (isBuffer(p))
            return p.getNativeMemory();
        Class<?> type = nativeType(p);
        com.sun.jna.Pointer m = p.getNativeMemory();
        if (type == com.sun.jna.Pointer.class)
            return m.getPointer(0);
        if (type == byte.class)
            return m.getByte(0);
        if (type == short.class)
            return m.getShort(0);
        if (type == int.class)
            return m.getInt(0);
        if (type == long.class)
            return m.getLong(0);
        if (type == float.class)
            return m.getFloat(0);
        if (type == double.class)
            return m.getDouble(0);
        return ByValue.toCarrier((Structure) p, type);
    }

    /** Stores a JNA value (return value or callback argument) into a Parameter. */
    static void store(Parameter p, Object value) {
        if (p == null)
            return;
        com.sun.jna.Pointer m = p.getNativeMemory();
        if (value instanceof com.sun.jna.Structure) {
            com.sun.jna.Structure s = (com.sun.jna.Structure) value;
            m.write(0, s.getPointer().getByteArray(0, s.size()), 0, s.size());
        } else if (value instanceof Float)
            m.setFloat(0, (Float) value);
        else if (value instanceof Double)
            m.setDouble(0, (Double) value);
        else if (value instanceof Number)
            putBits(m, p.getLength(), ((Number) value).longValue());
        else if (value == null || value instanceof com.sun.jna.Pointer)
            m.setPointer(0, (com.sun.jna.Pointer) value);
        else
            throw new UnsupportedOperationException("Cannot store " + value.getClass().getName());
    }

    /** The zero of a JNA type (what a failed callback returns). */
    static Object zero(Class<?> type) {
        if (type == void.class)
            return null;
        if (type == com.sun.jna.Pointer.class)
            return null;
        if (type == float.class)
            return 0f;
        if (type == double.class)
            return 0d;
        if (type == byte.class)
            return (byte) 0;
        if (type == short.class)
            return (short) 0;
        if (type == int.class)
            return 0;
        if (type == long.class)
            return 0L;
        return com.sun.jna.Structure.newInstance(type.asSubclass(com.sun.jna.Structure.class));
    }
}
