package com.teamdev.jxcapture;

import com.teamdev.jxdesktop.ui.Screen;

import java.awt.Rectangle;

public final class PrimaryScreen extends AbstractScreen implements Screen {

    public PrimaryScreen(DisplayId displayId) {
        super(displayId);
    }

    @Override
    public final Rectangle getBounds() {
        Rectangle bounds = super.getBounds();
        // The origin is forced to (0, 0); only the width and height come from the display.
        bounds.setLocation(0, 0);

        return bounds;
    }
}
