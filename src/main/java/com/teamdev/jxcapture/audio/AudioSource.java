package com.teamdev.jxcapture.audio;

import com.teamdev.jxcapture.MediaSource;

/**
 * A source of recorded sound.
 */
public abstract class AudioSource extends MediaSource {
}
