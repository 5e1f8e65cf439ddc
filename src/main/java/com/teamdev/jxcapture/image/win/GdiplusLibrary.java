/*
 * Holds the process-wide handle to the gdiplus library and starts GDI+ on first use. All state is
 * static, and one GdiStatus records the status of every call made here. getEncoderSize and
 * getEncoders go in that order: the first reports how many encoders exist and how many bytes they
 * need, and the second fills a buffer of that size.
 */
package com.teamdev.jxcapture.image.win;

import com.jniwrapper.Function;
import com.jniwrapper.Library;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt;
import com.teamdev.jxcapture.StartupOutput;
import com.teamdev.jxcapture.StartupInput;

final class GdiplusLibrary {

    private static final Library library;
    private static Function startupFunction;
    private static Pointer.Void token;
    private static GdiStatus callContext;
    private static StartupInput startupInput;
    private static StartupOutput startupOutput;

    static {
        library = new Library("gdiplus");
        startupFunction = library.getFunction("GdiplusStartup");
        Function shutdownFunctionFuntion = library.getFunction("GdiplusShutdown");
        token = new Pointer.Void();
        callContext = new GdiStatus();
        startupInput = new StartupInput();
        startupOutput = new StartupOutput();
    }

    public static Function loadFunction(String name) {

        // A zero token means GDI+ has not been started; a successful startup writes a nonzero
        // token, so later calls skip this block.
        if (token.getValue() == 0) {
            if (token.getValue() != 0) {
                throw new IllegalStateException("GDIPlus has been already started");
            }

            startupFunction.invoke(callContext, new Pointer.OutOnly(token), new Pointer.Const(startupInput), new Pointer.OutOnly(startupOutput)
            );

            callContext.checkStatus();
        }
        return library.getFunction(name);
    }

    public static void getEncoderSize(UInt encoderCount, UInt encoderSize) {
        Function getSizeFunction;

        getSizeFunction = loadFunction("GdipGetImageEncodersSize");
        // The values are passed through pointers so GDI+ can write the count and byte size into
        // the caller's UInts.
        getSizeFunction.invoke(callContext, new Pointer(encoderCount), new Pointer(encoderSize));
        callContext.checkStatus();
    }

    public static void getEncoders(UInt encoderCount, UInt encoderSize, Pointer encoders) {
        Function getEncodersFunction;

        getEncodersFunction = loadFunction("GdipGetImageEncoders");
        // Count and size go by value here, so they must be the numbers getEncoderSize returned,
        // and encoders must point to at least that many bytes.
        getEncodersFunction.invoke(callContext, encoderCount, encoderSize, encoders);
        callContext.checkStatus();
    }

}
