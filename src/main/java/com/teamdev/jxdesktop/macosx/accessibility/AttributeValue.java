package com.teamdev.jxdesktop.macosx.accessibility;

import com.jniwrapper.Pointer;

/**
 * CFTypeRef of an attribute value, for example an AXValueRef, a CFString or an element.
 */
public final class AttributeValue extends Pointer.Void {
    public AttributeValue() {
    }

    public AttributeValue(Pointer.Void value) {
        super(value.getValue());
    }
}
