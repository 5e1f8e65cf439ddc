/*
 * Mirrors the native GUID structure: a 32-bit field, two 16-bit fields and eight bytes.
 * string2GUID fills it from the braced text form.
 */
package com.teamdev.jxdesktop.win32.ole;

import com.jniwrapper.Parameter;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;

/**
 * GUID (also used as CLSID).
 */
public class GUID extends Structure {

    private final UInt32 data1 = new UInt32();
    private final UInt16 data2 = new UInt16();
    private final UInt16 data3 = new UInt16();
    private final PrimitiveArray data4 = new PrimitiveArray(UInt8.class, 8);

    public GUID() {
        // init registers the fields in this order, which fixes the native layout; reordering them
        // would change the structure.
        init(new Parameter[]{data1, data2, data3, data4});
    }

    /**
     * Parses the braced form, e.g. "{1d5be4b5-fa4a-452d-9cdd-5db35105e7eb}".
     */
    public static GUID string2GUID(String braced) {
        // Removing braces and hyphens leaves 32 hex digits. For the example, data1 is 0x1d5be4b5
        // from characters 0 to 8. Shorter text throws StringIndexOutOfBoundsException, and non-hex
        // text throws NumberFormatException.
        String hex = braced.replaceAll("[{}-]", "");
        GUID guid = new GUID();
        guid.data1.setValue(Long.parseLong(hex.substring(0, 8), 16));
        guid.data2.setValue(Long.parseLong(hex.substring(8, 12), 16));
        guid.data3.setValue(Long.parseLong(hex.substring(12, 16), 16));
        // Byte i comes from characters 16+2i to 18+2i, so byte 0 comes from 16 to 18 ("9c" in the
        // example) and byte 7 from 30 to 32.
        for (int i = 0; i < 8; i++) {
            ((UInt8) guid.data4.getElement(i)).setValue(Long.parseLong(hex.substring(16 + 2 * i, 18 + 2 * i), 16));
        }
        return guid;
    }
}
