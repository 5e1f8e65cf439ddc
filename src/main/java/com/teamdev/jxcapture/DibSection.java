package com.teamdev.jxcapture;

import com.jniwrapper.Parameter;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;
import com.teamdev.jxdesktop.win32.Handle;

/**
 * DIBSECTION, as GetObject describes a DIB section.
 */
public final class DibSection extends Structure {

    private BitmapObject bitmap;
    private BitmapInfoHeader header;
    private PrimitiveArray bitFields;
    private Handle section;
    private UInt32 offset;

    public DibSection() {
        bitmap = new BitmapObject();
        header = new BitmapInfoHeader();
        bitFields = new PrimitiveArray(UInt32.class, 3);
        section = new Handle();
        offset = new UInt32();
        // Fields sit in this order with 8-byte alignment; the middle array holds three UInt32
        // values.
        init(new Parameter[]{bitmap, header, bitFields, section, offset}, (short) 8);
    }

    /**
     * Builds a fresh structure, then copies the source's contents into it with initFrom.
     */
    private DibSection(DibSection source) {
        this();
        initFrom(source);
    }

    public final BitmapObject getBitmap() {
        return bitmap;
    }

    public final BitmapInfoHeader getHeader() {
        return header;
    }

    @Override
    public final Object clone() {
        // The copy has its own memory, so changes to it do not reach this record.
        return new DibSection(this);
    }
}
