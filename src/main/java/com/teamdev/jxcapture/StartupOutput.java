/*
 * Native output structure holding two void pointers, notification hook and then unhook.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;

/**
 * GdiplusStartupOutput.
 */
public class StartupOutput extends Structure {

    private final Pointer.Void notificationHook = new Pointer.Void();
    private final Pointer.Void notificationUnhook = new Pointer.Void();

    public StartupOutput() {
        // The array order fixes the native memory layout.
        init(new Parameter[]{notificationHook, notificationUnhook});
    }
}
