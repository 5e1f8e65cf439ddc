package com.teamdev.jxcapture;

import com.teamdev.jxcapture.video.Desktop;
import com.teamdev.jxdesktop.UIElement;

import java.awt.Rectangle;

/**
 * One UI element as a capture source. It is the part of the desktop under the element, so every
 * capture takes it as a desktop whose bounds are the element's.
 */
public class UIElementSource extends Desktop {
    private final UIElement element;

    public UIElementSource(UIElement element) {
        super("UIElement");
        if (element == null) {
            throw new NullPointerException("UI element is null");
        }
        this.element = element;
        setSize(element.getBounds().getSize());
    }

    @Override
    public Rectangle getBounds() {
        return element.getBounds();
    }
}
