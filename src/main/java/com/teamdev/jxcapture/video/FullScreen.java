package com.teamdev.jxcapture.video;

import com.teamdev.jxdesktop.WindowManager;

/**
 * Represents screens source.
 *
 * Use this class to capture all available screens as they are connected in one.
 *
 */
public final class FullScreen extends VideoSource {

    public FullScreen() {
        super("FullScreen", true);
        // The size is the combined bounds of all screens, read once at construction.
        setSize(WindowManager.getInstance().getFullScreen().getSize());
    }
}
