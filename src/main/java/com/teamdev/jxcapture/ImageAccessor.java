/*
 * Reads size and layout properties of a Core Graphics image through one shared instance, each
 * getter calling the matching CGImageGet function by name.
 */
package com.teamdev.jxcapture;

import com.jniwrapper.Parameter;
import com.jniwrapper.ULongInt;

/**
 * CGImage getters; size_t results are narrowed to int.
 */
public final class ImageAccessor {
    private static final ImageAccessor instance = new ImageAccessor();

    private ImageAccessor() {
    }

    public static ImageAccessor getInstance() {
        return instance;
    }

    public DataProviderRef getDataProvider(ImageRef image) {
        // A Get function, so the provider is not retained here and the caller must not release it;
        // the bytes come from copying its data.
        DataProviderRef result = new DataProviderRef();
        CoreGraphicsLibrary.getInstance().getFunction("CGImageGetDataProvider").invoke(result, image);
        return result;
    }

    public int getWidth(ImageRef image) {
        return (int) get("CGImageGetWidth", image);
    }

    public int getHeight(ImageRef image) {
        return (int) get("CGImageGetHeight", image);
    }

    public int getBytesPerRow(ImageRef image) {
        return (int) get("CGImageGetBytesPerRow", image);
    }

    public int getBitsPerPixel(ImageRef image) {
        return (int) get("CGImageGetBitsPerPixel", image);
    }

    /**
     * CGBitmapInfo: the alpha kind in the low 5 bits and the byte order in bits 12 to 14.
     */
    public int getBitmapInfo(ImageRef image) {
        // Example: info 0x2002 gives alpha kind 2 and byte order bits 0x2000.
        return (int) get("CGImageGetBitmapInfo", image);
    }

    /**
     * All results come back through one unsigned long holder, sized like size_t in a 64-bit
     * process.
     */
    private static long get(String function, Parameter image) {
        ULongInt result = new ULongInt();
        CoreGraphicsLibrary.getInstance().getFunction(function).invoke(result, image);
        return result.getValue();
    }
}
