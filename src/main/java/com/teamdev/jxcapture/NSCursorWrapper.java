package com.teamdev.jxcapture;

import com.jniwrapper.Pointer;

/**
 * NSCursor; call on the AppKit thread.
 */
public final class NSCursorWrapper extends ObjCObject {
    public NSCursorWrapper(Pointer.Void id) {
        super(id);
    }

    /**
     * The cursor shown on screen, whichever application set it (10.6 and later).
     */
    public static Pointer.Void currentCursor() {
        return (Pointer.Void) ObjCRuntime.selector("currentSystemCursor")
                .send(new ClassName("NSCursor"), ObjCId.class, new Object[0]);
    }

    public Pointer.Void image() {
        return (Pointer.Void) send("image", ObjCId.class);
    }
}
