/*
 * Sends Objective-C messages from Java: a Selector registers its name at construction, and send
 * builds the objc_msgSend argument list of receiver, selector and arguments, turning wrappers,
 * class names and null into ids on the way. The objc library is loaded once and shared by all
 * selectors.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Library;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;

/**
 * Objective-C messaging through objc_msgSend.
 */
public final class ObjCRuntime {
    private static final Library library = new Library("objc");

    private ObjCRuntime() {
    }

    public static Selector selector(String name) {
        return new Selector(name);
    }

    /**
     * Same as selector; both register the name on every call, which yields the same selector for
     * the same name.
     */
    public static Selector forSelector(String name) {
        return new Selector(name);
    }

    public static final class Selector {
        private final Pointer.Void sel = new Pointer.Void();

        private Selector(String name) {
            library.getFunction("sel_registerName").invoke(sel, new AnsiString(name));
        }

        /**
         * The receiver is a ClassName, an ObjCObject or an id; each argument is a Parameter, an
         * ObjCObject or null (nil). Returns a new returnType instance holding the result, or null
         * for a null returnType.
         */
        public Object send(Object receiver, Class<?> returnType, Object[] args) {
            // Two leading slots for the receiver and the selector, in the order objc_msgSend takes
            // them.
            Parameter[] params = new Parameter[args.length + 2];
            params[0] = toId(receiver);
            params[1] = sel;
            for (int i = 0; i < args.length; i++) {
                params[i + 2] = toId(args[i]);
            }
            Parameter result = null;
            try {
                if (returnType != null) {
                    // The return type needs a public no-argument constructor; otherwise the call
                    // fails before any message is sent.
                    result = (Parameter) returnType.newInstance();
                }
            } catch (Exception e) {
                throw new IllegalArgumentException("Cannot create " + returnType, e);
            }
            // With a null result the return value is ignored.
            library.getFunction("objc_msgSend").invoke(result, params);
            return result;
        }

        private static Parameter toId(Object value) {
            if (value == null) {
                return new Pointer.Void();
            }
            if (value instanceof ObjCObject) {
                return ((ObjCObject) value).getId();
            }
            if (value instanceof ClassName) {
                Pointer.Void cls = new Pointer.Void();
                // The class is looked up by name on every send.
                library.getFunction("objc_getClass").invoke(cls, new AnsiString(((ClassName) value).getName()));
                return cls;
            }
            // Anything else must already be a native Parameter, or this cast fails.
            return (Parameter) value;
        }
    }
}
