package com.teamdev.jxcapture.video;

import com.teamdev.jxcapture.image.ImageSource;
import com.teamdev.jxcapture.video.win.VideoCaptureImpl;
import com.teamdev.jxdesktop.OS;

import java.util.Collections;
import java.util.List;

public abstract class VideoSource extends ImageSource {

    protected VideoSource(String name, boolean showMouseCursor) {
        super(name, showMouseCursor);
    }

    protected VideoSource(String name) {
        super(name);
    }

    public VideoSource() {
    }

    /**
     * Only Windows enumerates real sources. On Mac OS X the list is always empty, and any other
     * platform throws.
     */
    public static List<VideoSource> getAvailable() {
        OS os = OS.detect();
        if (os instanceof OS.Windows) {
            return VideoCaptureImpl.getVideoCaptureSources();
        }
        if (os instanceof OS.MacOSX) {
            return Collections.emptyList();
        }
        throw new RuntimeException("This platform " + os + " is not supported");
    }
}
