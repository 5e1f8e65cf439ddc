package com.teamdev.jxcapture;

import com.jniwrapper.Callback;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;

public abstract class BaseCallback extends Callback {
    private CallbackHandle context;
    protected EventDetails handler;
    private Pointer.Void userData;
    protected EventData returnType;

    public BaseCallback() {
        context = new CallbackHandle();
        handler = new EventDetails();
        userData = new Pointer.Void();
        returnType = new EventData();
        // Native signature: three arguments in this order, returning an EventData value.
        init(new Parameter[]{context, handler, userData}, returnType);
    }
}
