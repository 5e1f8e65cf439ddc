package com.teamdev.jxdesktop.win32.ole;

import com.jniwrapper.Pointer;
import com.jniwrapper.WideString;

/**
 * A const WCHAR* argument: a pointer to a NUL-terminated UTF-16 string.
 */
public class WideStringPointer extends Pointer {

    public WideStringPointer() {
        super(null, true);
    }

    public WideStringPointer(String value) {
        super(new WideString(value));
    }

    /**
     * The string at the address this pointer holds, or null for a NULL pointer.
     */
    public String getValue() {
        return WideString.readFrom(getPointerHandle());
    }
}
