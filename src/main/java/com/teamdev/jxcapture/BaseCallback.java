/*
 * Declares a native callback taking a handler call reference, an event and an untyped user-data
 * pointer, and returning an OSStatus. Subclasses can reach the event argument and the result
 * through the protected fields.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.Callback;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;

public abstract class BaseCallback extends Callback {
    private EventHandlerCallRef context;
    protected EventRef handler;
    private Pointer.Void userData;
    protected OSStatus returnType;

    /**
     * Every parameter object must exist before init registers them.
     */
    public BaseCallback() {
        context = new EventHandlerCallRef();
        handler = new EventRef();
        userData = new Pointer.Void();
        returnType = new OSStatus();
        // Native signature: three arguments in this order, returning an OSStatus value.
        init(new Parameter[]{context, handler, userData}, returnType);
    }
}
