package com.teamdev.jxdesktop.macosx.accessibility;

import com.jniwrapper.Pointer;

/**
 * AXUIElementRef.
 */
public final class UIElement extends Pointer.Void {
    public UIElement() {
    }

    public UIElement(Pointer.Void element) {
        super(element.getValue());
    }
}
