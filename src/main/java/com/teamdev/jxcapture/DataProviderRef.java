package com.teamdev.jxcapture;

import com.jniwrapper.Pointer;

/**
 * CGDataProviderRef of an image; got, not owned.
 */
public final class DataProviderRef extends Pointer.Void {
    public DataProviderRef() {
    }
}
