package com.teamdev.jxcapture;

import com.jniwrapper.DataBufferFactory;
import com.jniwrapper.Pointer;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.WritableRaster;

/**
 * NSImage; converted through its CGImage, whose bitmap info tells the byte order.
 */
public final class NSImageWrapper extends ObjCObject {
    public NSImageWrapper(Pointer.Void id) {
        super(id);
    }

    /**
     * Returns a TYPE_INT_ARGB image with straight (not premultiplied) alpha, or null without an
     * image.
     */
    public BufferedImage toBufferedImage() {
        // The CGImage belongs to the NSImage; only the copied data is released here.
        ImageRef image = (ImageRef) send("CGImageForProposedRect:context:hints:", ImageRef.class, null, null, null);
        if (image.isNull()) {
            return null;
        }
        ImageAccessor accessor = ImageAccessor.getInstance();
        int width = accessor.getWidth(image);
        int height = accessor.getHeight(image);
        int bytesPerRow = accessor.getBytesPerRow(image);
        int info = accessor.getBitmapInfo(image);
        CFDataRef data = DataProviderAccess.getInstance().copyData(accessor.getDataProvider(image));
        byte[] bytes;
        try {
            Pointer pointer = CFDataAccess.getInstance().getBytePtr(data);
            bytes = DataBufferFactory.getInstance().createExternMemoryBuffer(pointer.getPointerHandle(),
                    bytesPerRow * height).readByteArray(0, bytesPerRow * height);
        } finally {
            CoreFoundationLibrary.getInstance().getFunction("CFRelease").invoke(null, data);
        }

        // Alpha kinds: 1 premultiplied last, 2 premultiplied first, 3 last, 4 first, 5 and 6 skip.
        int alpha = info & 0x1F;
        boolean alphaFirst = alpha == 2 || alpha == 4 || alpha == 6;
        // 32-bit little-endian order stores each pixel reversed, e.g. ARGB as B,G,R,A.
        boolean reversed = (info & 0x7000) == 0x2000;
        int[] offsets = alphaFirst ? new int[]{1, 2, 3, 0} : new int[]{0, 1, 2, 3};
        if (reversed) {
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = 3 - offsets[i];
            }
        }
        boolean premultiplied = alpha == 1 || alpha == 2;
        ComponentSampleModel sm = new ComponentSampleModel(DataBuffer.TYPE_BYTE, width, height, 4,
                bytesPerRow, offsets);
        WritableRaster raster = WritableRaster.createWritableRaster(sm, new DataBufferByte(bytes, bytes.length),
                new Point());
        ComponentColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), true,
                premultiplied, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
        if (alpha >= 5 || alpha == 0) {
            // No alpha in the data: every pixel is opaque.
            raster = raster.createWritableChild(0, 0, width, height, 0, 0, new int[]{0, 1, 2});
            cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), false, false,
                    Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
        }
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.drawImage(new BufferedImage(cm, raster, premultiplied, null), 0, 0, null);
        g.dispose();
        return result;
    }
}
