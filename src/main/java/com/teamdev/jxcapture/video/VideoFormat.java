package com.teamdev.jxcapture.video;

/**
 * Container formats of recorded video.
 */
public enum VideoFormat {
    WMV, MP4
}
