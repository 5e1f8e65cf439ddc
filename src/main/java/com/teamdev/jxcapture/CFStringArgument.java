/*
 * Creates a CFString from a name once, at construction, and hands that same object out as a call
 * parameter.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.Parameter;

/**
 * A name as a CFString argument.
 */
public final class CFStringArgument {
    private final CFString string;

    public CFStringArgument(String name) {
        string = new CFString(name);
    }

    public Parameter getParameter() {
        return string;
    }
}
