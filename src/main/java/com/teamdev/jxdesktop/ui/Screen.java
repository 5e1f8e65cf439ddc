package com.teamdev.jxdesktop.ui;

import java.awt.Rectangle;

/**
 * One display of the desktop.
 */
public interface Screen {

    Rectangle getBounds();
}
