package com.teamdev.jxdesktop.macosx.accessibility;

import com.jniwrapper.Bool;
import com.jniwrapper.Function;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.teamdev.jxcapture.ApplicationServicesLibrary;

/**
 * Holds the AttributeValue that is passed to the AXValue native calls.
 */
public final class AXValue {
    private AttributeValue value;

    public AXValue(final AttributeValue value) {
        this.value = value;
    }

    /**
     * Creates the native value from valueType and the data the pointer refers to.
     */
    public AXValue(final ValueType valueType, final Pointer pointer) {
        this.value = new AttributeValue();
        final Function CallFct = ApplicationServicesLibrary.getInstance().getFunction("AXValueCreate");
        CallFct.invoke(this.value, valueType, pointer);
    }

    /**
     * Writes into the caller's Parameter through a pointer, so its layout has to match valueType.
     *
     * @return false, with value left unfilled, when the stored value is not of valueType
     */
    public final boolean getValue(final ValueType valueType,
                               final Parameter value) {
        final Function CallFct = ApplicationServicesLibrary.getInstance().getFunction("AXValueGetValue");
        final Bool Result = new Bool();
        CallFct.invoke(Result, this.value, valueType, new Pointer(value));
        return Result.getValue();
    }

    public final AttributeValue get() {
        return this.value;
    }
}
