package com.teamdev.jxcapture;

/**
 * Copies the bytes of an image's data provider into a new CFData (CGDataProviderCopyData).
 */
public final class DataProviderAccess {
    private static final DataProviderAccess instance = new DataProviderAccess();

    private DataProviderAccess() {
    }

    public static DataProviderAccess getInstance() {
        return instance;
    }

    public CFDataRef copyData(DataProviderRef provider) {
        CFDataRef result = new CFDataRef();
        CoreGraphicsLibrary.getInstance().getFunction("CGDataProviderCopyData").invoke(result, provider);
        return result;
    }
}
