package com.teamdev.jxcapture;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;

/**
 * Base of Cocoa object wrappers: an id plus the messages every object answers.
 */
public class ObjCObject {
    private final Pointer.Void id;

    public ObjCObject() {
        this(new Pointer.Void());
    }

    public ObjCObject(Pointer.Void id) {
        this.id = new Pointer.Void(id == null ? 0 : id.getValue());
        initParameters(new Parameter[0]);
    }

    /**
     * Receives the layout of the object's instance variables; subclasses add theirs in front.
     * Nothing reads it.
     */
    protected void initParameters(Parameter[] parameters) {
    }

    public Pointer.Void getId() {
        return id;
    }

    public boolean isNull() {
        return id.isNull();
    }

    public void release() {
        ObjCRuntime.selector("release").send(this, null, new Object[0]);
    }

    public ObjCId autorelease() {
        return (ObjCId) ObjCRuntime.selector("autorelease").send(this, ObjCId.class, new Object[0]);
    }

    protected final Object send(String selector, Class<?> returnType, Object... args) {
        return ObjCRuntime.selector(selector).send(this, returnType, args);
    }
}
