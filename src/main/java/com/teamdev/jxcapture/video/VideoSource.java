package com.teamdev.jxcapture.video;

import com.teamdev.jxcapture.image.ImageSource;
import com.teamdev.jxcapture.video.win.VideoCaptureImpl;
import com.teamdev.jxdesktop.OS;

import java.util.Collections;
import java.util.List;

/**
 * Abstract class with common functionality for all video sources.
 */
public abstract class VideoSource extends ImageSource {

    protected VideoSource(String id, boolean isValid) {
        super(id, isValid);
    }

    protected VideoSource(String id) {
        super(id);
    }

    public VideoSource() {
    }

    /**
     * Returns the list of all available video capture sources.
     * <p/>
     * Each source object has unique id that can be used to compare
     * one source with another.
     *
     * @return list of available video capture sources.
     * @see #getId()
     */
    public static List<VideoSource> getAvailable() {
        // Windows is the only platform that returns real sources. Mac OS X and Linux always return
        // an empty list, and any other OS throws.
        OS os;

        os = OS.detect();
        if (os instanceof OS.Windows) {
            return com.teamdev.jxcapture.video.win.VideoCaptureImpl.getVideoCaptureSources();
        } else if (os instanceof OS.MacOSX) {
            // TODO: implement
            return Collections.emptyList();
        } else if (os instanceof OS.Linux) {
            // TODO: implement
            return Collections.emptyList();
        } else {
            throw new RuntimeException("This platform " + os + " is not supported");
        }
    }
}
