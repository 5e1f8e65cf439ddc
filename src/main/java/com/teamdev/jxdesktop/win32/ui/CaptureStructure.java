package com.teamdev.jxdesktop.win32.ui;

import com.jniwrapper.IntBool;
import com.jniwrapper.Parameter;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt8;
import com.teamdev.jxcapture.CaptureOptions;
import com.teamdev.jxdesktop.win32.WindowHandle;

/**
 * Native structure with 8-byte alignment.
 */

public final class CaptureStructure extends Structure {

    /**
     * Capture options.
     */
    private CaptureOptions options = new CaptureOptions();

    /**
     * The enable flag.
     */
    private IntBool enabled = new IntBool();

    /**
     * The window handle.
     */
    private WindowHandle window = new WindowHandle();

    /**
     * Visible flag.
     */
    private IntBool visible = new IntBool();

    /**
     * The active flag.
     */
    private IntBool active = new IntBool();

    /**
     * The reserved memory block.
     */
    private PrimitiveArray buffer = new PrimitiveArray(UInt8.class, 32);

    /**
     * Creates a capture structure.
     */
    public CaptureStructure() {
        // Array order sets the native field order and offsets, and 8 is the alignment; reordering
        // or resizing a member, including the 32-byte block, changes the layout.
        init(new Parameter[]{
                options,
                enabled,
                window,
                visible,
                active,
                buffer
        }, (short)8);
    }

    /**
     * Creates a copy of the structure.
     *
     * @param structure the structure.
     */
    private CaptureStructure(CaptureStructure structure) {
        // Must run first so this copy owns new member objects registered by init before initFrom
        // is applied.
        this();
        initFrom(structure);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object clone() {
        // Goes through the copy constructor, so the clone never shares member objects with this
        // instance.
        return new CaptureStructure(this);
    }

}
