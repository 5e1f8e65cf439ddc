package com.teamdev.jxcapture;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.UInt32;

public final class NSOpenGLPixelFormatImpl extends ObjCObject {
    static final ClassName CLASSID = new ClassName("NSOpenGLPixelFormat");

    public NSOpenGLPixelFormatImpl() {
    }

    public NSOpenGLPixelFormatImpl(Pointer.Void id) {
        super(id);
    }

    @Override
    protected final void initParameters(Parameter[] parameters) {
        // Five leading parameters: a class pointer, an untyped pointer and three UInt32 values.
        // They go ahead of the caller's own parameters.
        Parameter[] initParameters = {new Pointer(new ObjCClass()), new Pointer.Void(), new UInt32(), new UInt32(), new UInt32()};
        Parameter allParameters[] = new Parameter[initParameters.length + parameters.length];
        System.arraycopy(initParameters, 0, allParameters, 0, initParameters.length);
        System.arraycopy(parameters, 0, allParameters, initParameters.length, parameters.length);
        super.initParameters(allParameters);
    }


    /**
     * The attribute list is passed by const pointer and must end with a zero entry, as
     * NSOpenGLPixelFormat expects.
     */
    public final ObjCId initWithAttributes(LongHandle[] glAttributes) {
        PrimitiveArray attArray = new PrimitiveArray(glAttributes);

        return (ObjCId) ObjCRuntime.forSelector("initWithAttributes:").send(this, ObjCId.class, new Object[] { new Pointer.Const(attArray) });
    }
}
