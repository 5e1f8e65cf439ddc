// Stand-in for the native-call layer's FlagSet: a set of bit flags.
package com.jniwrapper.util;

public class FlagSet {
    private final long flags;

    public FlagSet(long flags) {
        this.flags = flags;
    }

    public boolean contains(long flag) {
        return (flags & flag) == flag;
    }
}
