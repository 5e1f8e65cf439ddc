package com.teamdev.jxcapture;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;

/**
 * The options block of CaptureStructure: one flag word.
 */
public class CaptureOptions extends Structure {

    private final UInt32 flags = new UInt32();

    public CaptureOptions() {
        init(new Parameter[]{flags});
    }
}
