/*
 * Native ICONINFO layout filled by GetIconInfo: whether the handle is an icon, the hotspot and two
 * bitmap handles.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.IntBool;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;

/**
 * ICONINFO. The two bitmaps belong to the caller of GetIconInfo.
 */
public class IconInfo extends Structure {

    private final IntBool icon = new IntBool();
    private final UInt32 xHotspot = new UInt32();
    private final UInt32 yHotspot = new UInt32();
    private final BitmapHandle mask = new BitmapHandle();
    private final BitmapHandle color = new BitmapHandle();

    public IconInfo() {
        // This order defines the native layout and must stay BOOL, two DWORD hotspot coordinates,
        // then the mask and color bitmaps.
        init(new Parameter[]{icon, xHotspot, yHotspot, mask, color});
    }

    public BitmapHandle getMask() {
        return mask;
    }

    /**
     * Null handle for monochrome icons and cursors.
     */
    public BitmapHandle getColor() {
        return color;
    }

    public UInt32 getXHotspot() {
        return xHotspot;
    }

    public UInt32 getYHotspot() {
        return yHotspot;
    }
}
