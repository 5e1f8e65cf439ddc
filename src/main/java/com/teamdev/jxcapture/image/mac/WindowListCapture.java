/*
 * Captures the region with one CGWindowListCreateImage call over all windows, then copies the
 * native pixels into an opaque BufferedImage. The native image data and the image are released
 * before the cursor is drawn. The cursor image comes from the native helper on Leopard, and
 * elsewhere from NSCursor on the AWT message loop. If that image can't be loaded, null is returned
 * and the capture keeps no cursor.
 */
package com.teamdev.jxcapture.image.mac;

import com.jniwrapper.DataBufferFactory;
import com.jniwrapper.Function;
import com.jniwrapper.MemoryBuffer;
import com.jniwrapper.PlatformContext;
import com.jniwrapper.Pointer;
import com.teamdev.jxcapture.CFDataAccess;
import com.teamdev.jxcapture.CFDataRef;
import com.teamdev.jxcapture.CGPoint;
import com.teamdev.jxcapture.CGRect;
import com.teamdev.jxcapture.CoreFoundationLibrary;
import com.teamdev.jxcapture.CoreGraphicsLibrary;
import com.teamdev.jxcapture.DataProviderAccess;
import com.teamdev.jxcapture.DataProviderRef;
import com.teamdev.jxcapture.ImageAccessor;
import com.teamdev.jxcapture.ImageOptions;
import com.teamdev.jxcapture.ImageRef;
import com.teamdev.jxcapture.NSCursorWrapper;
import com.teamdev.jxcapture.NSImageWrapper;
import com.teamdev.jxcapture.WindowListOptions;
import com.teamdev.jxcapture.WindowNoneFilter;
import com.teamdev.jxdesktop.macosx.util.AwtMacMessageLoop;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.WritableRaster;

/**
 * Provides creating <code>BufferedImage</code> from the current screen using
 * <code>Quartz service CGWindowListCreateImage</code>
 */
final class WindowListCapture extends RectangleCapture {
    public WindowListCapture(Rectangle region) {
        super(region);
    }

    @Override
    public final BufferedImage capture() {

        Rectangle bounds = getRegion();
        // The region is passed to Quartz as a CGRect in the same coordinates, unchanged.
        CGRect cgBounds = new CGRect();
        cgBounds.size.width.setValue(bounds.width);
        cgBounds.size.height.setValue(bounds.height);
        cgBounds.origin.x.setValue(bounds.x);
        cgBounds.origin.y.setValue(bounds.y);

        CGPoint currentPoint = null;
        // The pointer is read before the snapshot is taken, so the cursor matches the capture
        // moment.
        if (getDrawCursor()) {
            currentPoint = currentMousePoint();
        }

        ImageOptions imageOption = ImageOptions.DEFAULT;
        WindowListOptions listOption = WindowListOptions.ALL;
        WindowNoneFilter windowNoneFilter = WindowNoneFilter.NONE;

        ImageRef res = new ImageRef();

        //Create an image snapshot from the contents of pixels on the screen
        Function imageFactory = CoreGraphicsLibrary.getInstance().getFunction("CGWindowListCreateImage");
        // Fills res with a new image of the region. It must be released with CGImageRelease below.
        imageFactory.invoke(res, cgBounds, imageOption, listOption, windowNoneFilter);


        DataProviderRef jnaRef = ImageAccessor.getInstance().getDataProvider(res);
        // copyData gives a CFData holding the image bytes, and it must be freed with CFRelease.
        CFDataRef imageRef = DataProviderAccess.getInstance().copyData(jnaRef);

        Pointer pointer = CFDataAccess.getInstance().getBytePtr(imageRef);

        // The result's size comes from the native image, not from the requested region.
        int width = ImageAccessor.getInstance().getWidth(res);
        int height = ImageAccessor.getInstance().getHeight(res);
        int bytesPerRow = ImageAccessor.getInstance().getBytesPerRow(res);
        // Uses the native row stride, which can include padding beyond width times 4.
        int size = bytesPerRow * height;

        DataBufferFactory bufferFactory = DataBufferFactory.getInstance();
        MemoryBuffer memoryBuffer = bufferFactory.createExternMemoryBuffer(pointer.getPointerHandle(), size);

        byte[] imageData = new byte[size];
        // The pixels are copied into a Java array before the native image data and the image
        // are released below, so the result does not refer to native memory.
        memoryBuffer.readByteArray(0, imageData, 0, imageData.length);

        final Rectangle imageBounds = new Rectangle(0, 0, width, height);
        final byte[] bytes = imageData;
        ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
        final ComponentColorModel cm = new ComponentColorModel(cs, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
        final DataBufferByte buffer = new DataBufferByte(bytes, bytes.length);
        // Pixel stride 4 and row stride bytesPerRow skip both the fourth byte of each pixel and
        // any row padding. Byte 2 is read as red, 1 as green and 0 as blue.
        final ComponentSampleModel sm = new ComponentSampleModel(DataBuffer.TYPE_BYTE, imageBounds.width, imageBounds.height,
                4, bytesPerRow, new int[]{2, 1, 0});
        final WritableRaster raster = WritableRaster.createWritableRaster(sm, buffer, new Point());
        final BufferedImage result = new BufferedImage(cm, raster, false, null);

        // Releases the copied image data and the created image; the data provider belongs to the image.
        CoreFoundationLibrary.getInstance().getFunction("CFRelease").invoke(null, imageRef);
        CoreGraphicsLibrary.getInstance().getFunction("CGImageRelease").invoke(null, res);
        if (getDrawCursor()) {
            // The cursor is drawn after the native objects are released, because the result only
            // uses the Java array.
            drawMouseCursor(result, currentPoint, cgBounds);
        }
        return result;
    }

    @Override
    final BufferedImage captureMouseCursor() {

        // Only Leopard uses the native helper's cursor image; every other version goes through
        // NSCursor.
        if (PlatformContext.isLeopard()) {
            final Function fun1 = library.getFunction("getMouseCursorImageLeopard");

            ImageRef res1 = new ImageRef();

            fun1.invoke(res1);

            DataProviderRef jnaRef1 = ImageAccessor.getInstance().getDataProvider(res1);
            CFDataRef imageRef1 = DataProviderAccess.getInstance().copyData(jnaRef1);

            Pointer pointer = CFDataAccess.getInstance().getBytePtr(imageRef1);

            int width = ImageAccessor.getInstance().getWidth(res1);
            int height = ImageAccessor.getInstance().getHeight(res1);
            int bytesPerRow = ImageAccessor.getInstance().getBytesPerRow(res1);
            int size = bytesPerRow * height;
            // The cursor bytes are read in order with offsets 0 to 3 into an ABGR image, as
            // OpenGlCapture does.
            ImageAccessor.getInstance().getBitsPerPixel(res1);

            DataBufferFactory bufferFactory1 = DataBufferFactory.getInstance();
            MemoryBuffer memoryBuffer1 = bufferFactory1.createExternMemoryBuffer(pointer.getPointerHandle(), size);

            byte[] imageData1 = new byte[size];
            memoryBuffer1.readByteArray(0, imageData1, 0, imageData1.length);
            // Releases the copied image data and the cursor image the helper created.
            CoreFoundationLibrary.getInstance().getFunction("CFRelease").invoke(null, imageRef1);
            CoreGraphicsLibrary.getInstance().getFunction("CGImageRelease").invoke(null, res1);


            final byte[] bytes = imageData1;
            final DataBufferByte buffer = new DataBufferByte(bytes, bytes.length);
            final ComponentSampleModel sm = new ComponentSampleModel(DataBuffer.TYPE_BYTE, width, height,
                    4, bytesPerRow, new int[]{0, 1, 2, 3});
            final WritableRaster rb = WritableRaster.createWritableRaster(sm, buffer, new Point());
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
            image.setData(rb);
            return image;
        } else {
            // May return null, in which case drawMouseCursor leaves the capture without a cursor.
            return loadMouseCursorImage();
        }

    }

    /**
     * Loads the current mouse cursor image on the AWT message loop.
     *
     * @return <code>BufferedImage</code> from the mouse cursor image
     */
    private BufferedImage loadMouseCursorImage() {
        // A one-element array lets the Runnable pass its result back out.
        final BufferedImage[] images = new BufferedImage[1];
        AwtMacMessageLoop macMessageLoop = new AwtMacMessageLoop();
        try {
            // invokeAndWait returns after run has finished, so images[0] is set by the time it is
            // read below, unless an exception occurred.
            macMessageLoop.invokeAndWait(new Runnable() {
                public void run() {
                    com.jniwrapper.Pointer.Void cursorImage = NSCursorWrapper.currentCursor();
                    NSCursorWrapper cursor = new NSCursorWrapper(cursorImage);
                    Pointer.Void image =
                            cursor.image();
                    NSImageWrapper imageWrapper = new NSImageWrapper(
                            image);
                    images[0] = imageWrapper.toBufferedImage();
                }
            });

        } catch (Exception e) {
            // On failure the error is logged and images[0] stays null, which the caller treats as
            // having no cursor.
            logger.error("Unable to get mouse image", e);
        }

        return images[0];
    }

}
