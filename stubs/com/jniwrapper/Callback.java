// Stand-in for the native-call layer's Callback, backed by JNA: a function-pointer slot with a CallbackProxy trampoline.
package com.jniwrapper;

import java.util.Set;

public abstract class Callback extends Parameter {
    private Parameter[] arguments = new Parameter[0];
    private Parameter returnValue;
    /** Held here because JNA references callbacks weakly. */
    private com.sun.jna.CallbackProxy proxy;

    protected Callback() {
    }

    protected void init(Parameter[] arguments, Parameter returnValue) {
        this.arguments = arguments;
        this.returnValue = returnValue;
        proxy = null;
    }

    /** The hook: the arguments hold the incoming values when it runs; it sets the return value. */
    public abstract void callback();

    public Parameter[] getArguments() {
        return arguments;
    }

    public Parameter getReturnValue() {
        return returnValue;
    }

    @Override
    public int getLength() {
        return com.sun.jna.Native.POINTER_SIZE;
    }

    /** Writes the trampoline's address into the slot, creating the trampoline on first use. */
    @Override
    void prepare(Set<Parameter> seen, boolean trampolines) {
        if (!trampolines)
            return;
        if (proxy == null)
            proxy = new Trampoline();
        getNativeMemory().setPointer(0, com.sun.jna.CallbackReference.getFunctionPointer(proxy));
    }

    private class Trampoline implements com.sun.jna.CallbackProxy {
        @Override
        public Object callback(Object[] args) {
            try {
                for (int i = 0; i < arguments.length; i++)
                    Function.store(arguments[i], args[i]);
                Callback.this.callback();
                return Function.toNative(returnValue);
            } catch (Throwable t) {
                // a JNA callback must not throw into native code
                t.printStackTrace();
                return Function.zero(getReturnType());
            }
        }

        @Override
        public Class<?>[] getParameterTypes() {
            Class<?>[] types = new Class<?>[arguments.length];
            for (int i = 0; i < types.length; i++)
                types[i] = Function.nativeType(arguments[i]);
            return types;
        }

        @Override
        public Class<?> getReturnType() {
            return Function.nativeType(returnValue);
        }
    }
}
