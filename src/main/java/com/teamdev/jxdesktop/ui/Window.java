package com.teamdev.jxdesktop.ui;

import com.teamdev.jxdesktop.UIElement;

/**
 * A top-level window of the desktop.
 */
public interface Window extends UIElement {

    String getTitle();
}
