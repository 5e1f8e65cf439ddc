/*
 * Audio-typed codec whose id and name go straight to Codec's constructor.
 */
package com.teamdev.jxcapture.audio;

import com.teamdev.jxcapture.Codec;

public class AudioCodec extends Codec {
    public AudioCodec(Object id, String name) {
        super(id, name);
    }
}
