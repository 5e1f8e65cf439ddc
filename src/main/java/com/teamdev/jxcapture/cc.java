package com.teamdev.jxcapture;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;
import com.teamdev.jxdesktop.win32.ole.GUID;

/**
 * ImageCodecInfo: a is the encoder's CLSID, b its MIME type.
 */
public class cc extends Structure {

    public final GUID a = new GUID();
    public final com.teamdev.jxdesktop.win32.ole.a b = new com.teamdev.jxdesktop.win32.ole.a();
    private final GUID formatId = new GUID();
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

    public cc() {
        init(new Parameter[]{a, formatId, codecName, dllName, formatDescription, filenameExtension, b, flags,
                version, sigCount, sigSize, sigPattern, sigMask});
    }
}
