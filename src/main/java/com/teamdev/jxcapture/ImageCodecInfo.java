/*
 * Mirrors one GDI+ ImageCodecInfo entry; only the codec class id and its MIME type are exposed,
 * and the other fields exist to keep the layout.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;
import com.teamdev.jxdesktop.win32.ole.GUID;
import com.teamdev.jxdesktop.win32.ole.WideStringPointer;

/**
 * ImageCodecInfo.
 */
public class ImageCodecInfo extends Structure {

    public final GUID clsid = new GUID();
    public final WideStringPointer mimeType = new WideStringPointer();
    private final GUID formatId = new GUID();
    /**
     * The text fields are kept as raw pointers because nothing here reads them.
     */
    private final Pointer.Void codecName = new Pointer.Void();
    private final Pointer.Void dllName = new Pointer.Void();
    private final Pointer.Void formatDescription = new Pointer.Void();
    private final Pointer.Void filenameExtension = new Pointer.Void();
    private final UInt32 flags = new UInt32();
    private final UInt32 version = new UInt32();
    private final UInt32 sigCount = new UInt32();
    private final UInt32 sigSize = new UInt32();
    private final Pointer.Void sigPattern = new Pointer.Void();
    private final Pointer.Void sigMask = new Pointer.Void();

    public ImageCodecInfo() {
        // The init order, not the field declaration order, sets the layout: mimeType is declared
        // second but sits seventh, after the four name pointers, as in the native structure.
        init(new Parameter[]{clsid, formatId, codecName, dllName, formatDescription, filenameExtension, mimeType, flags,
                version, sigCount, sigSize, sigPattern, sigMask});
    }
}
