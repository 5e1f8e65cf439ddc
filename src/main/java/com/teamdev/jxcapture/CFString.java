/*
 * Converts between Java strings and CoreFoundation strings one UTF-16 unit at a time. The first
 * constructor creates a new CFString from the characters, the second adopts an existing pointer,
 * and getString copies the characters back out through a CFRange that covers the whole string.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;

/**
 * CFStringRef: made from a Java string (the caller owns it) or read back into one.
 */
public final class CFString extends Pointer.Void {
    public CFString(String text) {
        UInt16[] units = new UInt16[text.length()];
        for (int i = 0; i < units.length; i++) {
            units[i] = new UInt16(text.charAt(i));
        }
        // With no characters, a null pointer is passed together with a count of 0.
        Parameter chars = units.length == 0 ? new Pointer.Void() : new Pointer(new PrimitiveArray(units));
        CoreFoundationLibrary.getInstance().getFunction("CFStringCreateWithCharacters")
                .invoke(this, new Pointer.Void(), chars, new CFIndex(units.length));
    }

    public CFString(Pointer.Void string) {
        super(string.getValue());
    }

    public String getString() {
        CFIndex length = new CFIndex();
        CoreFoundationLibrary.getInstance().getFunction("CFStringGetLength").invoke(length, this);
        int count = (int) length.getValue();
        // Returns early, so no zero-length buffer is ever built.
        if (count == 0) {
            return "";
        }
        PrimitiveArray units = new PrimitiveArray(UInt16.class, count);
        Range range = new Range();
        // location stays 0, so the range covers the whole string; for example "hello" gives 0 and
        // 5.
        range.length.setValue(count);
        CoreFoundationLibrary.getInstance().getFunction("CFStringGetCharacters")
                .invoke(null, this, range, new Pointer(units));
        char[] text = new char[count];
        for (int i = 0; i < count; i++) {
            // Each UTF-16 unit becomes one Java char, so surrogate pairs come back unchanged.
            text[i] = (char) ((UInt16) units.getElement(i)).getValue();
        }
        return new String(text);
    }

    /**
     * CFRange {CFIndex location; CFIndex length}, passed by value.
     */
    static final class Range extends Structure {
        final CFIndex location = new CFIndex();
        final CFIndex length = new CFIndex();

        Range() {
            init(new Parameter[]{location, length});
        }
    }
}
