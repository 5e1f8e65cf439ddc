package com.teamdev.jxcapture;

/**
 * Copies the bytes of an image's data provider into a new CFData (CGDataProviderCopyData).
 */
public final class ImageFactory {
    private static final ImageFactory instance = new ImageFactory();

    private ImageFactory() {
    }

    public static ImageFactory getInstance() {
        return instance;
    }

    public CGImageHandle copyData(DataProviderRef provider) {
        CGImageHandle result = new CGImageHandle();
        CoreGraphicsLibrary.getInstance().getFunction("CGDataProviderCopyData").invoke(result, provider);
        return result;
    }
}
