package com.teamdev.jxcapture;

import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.UInt32;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Arrays;

/**
 * Geometry of the active displays in global coordinates, the main display's top-left at 0,0.
 */
public final class DisplayLayout {
    private static final DisplayLayout instance = new DisplayLayout();

    private DisplayLayout() {
    }

    public static DisplayLayout getInstance() {
        return instance;
    }

    public DisplayId[] getActiveDisplays() {
        UInt32 count = new UInt32();
        // The first call only counts the displays; the second fills the list.
        CoreGraphicsLibrary.getInstance().getFunction("CGGetActiveDisplayList")
                .invoke(new UInt32(), new UInt32(0), new Pointer(null, true), new Pointer(count));
        DisplayId[] ids = new DisplayId[(int) count.getValue()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new DisplayId();
        }
        if (ids.length > 0) {
            CoreGraphicsLibrary.getInstance().getFunction("CGGetActiveDisplayList")
                    .invoke(new UInt32(), new UInt32(ids.length), new Pointer(new PrimitiveArray(ids)), new Pointer(count));
        }
        return Arrays.copyOf(ids, Math.min(ids.length, (int) count.getValue()));
    }

    /**
     * Returns a new rectangle on each call.
     */
    public Rectangle getDisplayBounds(DisplayId id) {
        CGRect rect = new CGRect();
        CoreGraphicsLibrary.getInstance().getFunction("CGDisplayBounds").invoke(rect, id);
        return new Rectangle((int) rect.origin.x.getValue(), (int) rect.origin.y.getValue(),
                (int) rect.size.width.getValue(), (int) rect.size.height.getValue());
    }

    /**
     * The union of all active displays.
     */
    public Rectangle getBounds() {
        Rectangle bounds = null;
        for (DisplayId id : getActiveDisplays()) {
            Rectangle display = getDisplayBounds(id);
            bounds = bounds == null ? display : bounds.union(display);
        }
        return bounds == null ? new Rectangle() : bounds;
    }

    /**
     * The least x and y over all displays; the main display lies at 0,0.
     */
    public Point getScreenOrigin() {
        return getBounds().getLocation();
    }

    public DisplayId getMainDisplay() {
        DisplayId id = new DisplayId();
        CoreGraphicsLibrary.getInstance().getFunction("CGMainDisplayID").invoke(id);
        return id;
    }
}
