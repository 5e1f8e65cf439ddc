package com.teamdev.jxcapture;

import com.jniwrapper.Parameter;

/**
 * A name as a CFString argument.
 */
public final class ej {
    private final dv string;

    public ej(String name) {
        string = new dv(name);
    }

    public Parameter a() {
        return string;
    }
}
