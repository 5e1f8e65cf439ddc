/*
 * Captures the region with OpenGL by reading the front buffer of each display through an
 * NSOpenGLContext bound to that display. With one active display it reads the main display
 * directly. With several, it captures each display's overlap with the region on its own and pastes
 * the parts into one RGB image, skipping any display whose context can't be made. When cursor
 * drawing is on, the helper's cursor image is drawn over the result. captureDisplay does the GL
 * work: it builds a pixel format and a context, reads the pixels bottom-up, and then flips the
 * rows so that row 0 is the top.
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
import com.teamdev.jxcapture.DisplayId;
import com.teamdev.jxcapture.DisplayLayout;
import com.teamdev.jxcapture.DisplayMask;
import com.teamdev.jxcapture.GlState;
import com.teamdev.jxcapture.ImageAccessor;
import com.teamdev.jxcapture.ImageRef;
import com.teamdev.jxcapture.LongHandle;
import com.teamdev.jxcapture.NSOpenGLPixelFormatImpl;
import com.teamdev.jxcapture.ObjCId;
import com.teamdev.jxcapture.ObjCRuntime;
import com.teamdev.jxcapture.OpenGLContext;
import com.teamdev.jxcapture.ClassName;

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
 * Provides creating <code>BufferedImage</code> from the current screen using OpenGL extension of
 * <code>CGDirectDisplay</code>
 * <p/>
 * Used for the <code>PPC</code> architecture.
 */
final class OpenGlCapture extends RectangleCapture {
    public OpenGlCapture(Rectangle region) {
        super(region);
    }

    @Override
    public final BufferedImage capture() {
        final DisplayLayout layout = DisplayLayout.getInstance();
        final DisplayId[] activeDisplays = layout.getActiveDisplays();
        final Rectangle dimensions = getRegion();

        final BufferedImage image;

        // The pointer is read once, before any display is captured, and that point is used for the
        // cursor drawn at the end.
        CGPoint point = null;
        if (getDrawCursor()) {
            point = currentMousePoint();
        }
        if (activeDisplays.length > 1) {
            // Pixels that no display covers keep the new image's default black.
            image = new BufferedImage(dimensions.width, dimensions.height, BufferedImage.TYPE_INT_RGB);
            Rectangle[] bounds = new Rectangle[activeDisplays.length];
            for (int i = 0; i < bounds.length; i++) {
                bounds[i] = layout.getDisplayBounds(activeDisplays[i]);
            }
            // The absolute value of the origin is added to every display, shifting the layout so
            // the leftmost or topmost display starts at 0. For example, with origin (-1280, 0), a
            // display at (-1280, 0) moves to (0, 0) and one at (0, 0) moves to (1280, 0).
            Point screenOrigin = layout.getScreenOrigin();
            for (int i = 0; i < bounds.length; i++) {
                Rectangle displayBounds = bounds[i];
                displayBounds.x += Math.abs(screenOrigin.x);
                displayBounds.y += Math.abs(screenOrigin.y);
                // Example: region (1000, 100, 600, 400) and shifted display (1280, 0, 1440, 900)
                // intersect at (1280, 100, 320, 400). The part read from the display is (0, 100,
                // 320, 400), and it is pasted at (280, 0) in the result.
                Rectangle intersection = displayBounds.intersection(dimensions);
                if (!intersection.isEmpty()) {
                    Rectangle displayDimensions = new Rectangle();
                    displayDimensions.x = intersection.x - displayBounds.x;
                    displayDimensions.y = intersection.y - displayBounds.y;
                    displayDimensions.width = intersection.width;
                    displayDimensions.height = intersection.height;
                    //capture the visible part of the display
                    BufferedImage buffered = captureDisplay(activeDisplays[i], displayDimensions);
                    // A display without a pixel format or context stays black.
                    if (buffered == null) {
                        continue;
                    }
                    WritableRaster imagePart = buffered.getRaster();
                    WritableRaster raster = image.getRaster();
                    //insert captured display image into full image
                    raster.setRect(intersection.x - dimensions.x, intersection.y - dimensions.y, imagePart);
                }
            }
            // The cursor is drawn once on the composed image, whose origin is the region's.
            if (getDrawCursor()) {
                drawMouseCursor(image, point, toNativeRect(dimensions));
            }
        } else {
            // With a single display, the region is read from the main display only, in that
            // display's own coordinates.
            Function function = CoreGraphicsLibrary.getInstance().getFunction("CGMainDisplayID");
            DisplayId mainDisplay = new DisplayId();
            function.invoke(mainDisplay);
            image = captureDisplay(mainDisplay, dimensions);
            if (getDrawCursor()) {
                drawMouseCursor(image, point, toNativeRect(dimensions));
            }
        }
        return image;
    }

    /**
     * Copies the AWT rectangle field by field into a native CGRect for drawMouseCursor.
     */
    private static CGRect toNativeRect(Rectangle rectangle) {
        CGRect rect = new CGRect();
        rect.size.width.setValue(rectangle.width);
        rect.size.height.setValue(rectangle.height);
        rect.origin.x.setValue(rectangle.x);
        rect.origin.y.setValue(rectangle.y);
        return rect;
    }

    /**
     * Reads the cursor from the native helper as 4-byte R,G,B,A pixels, as WindowListCapture does,
     * and wraps them in an ABGR image.
     */
    @Override
    final BufferedImage captureMouseCursor() {

        // The helper creates the cursor image. Its pixel data is copied out through the data
        // provider, and its size and row stride come from the image itself.
        final Function fun = library.getFunction("getMouseCursorImageLeopard");
        ImageRef res = new ImageRef();

        fun.invoke(res);

        DataProviderRef jnaRef = ImageAccessor.getInstance().getDataProvider(res);
        CFDataRef imageRef = DataProviderAccess.getInstance().copyData(jnaRef);

        Pointer pointer = CFDataAccess.getInstance().getBytePtr(imageRef);

        int width = ImageAccessor.getInstance().getWidth(res);
        int height = ImageAccessor.getInstance().getHeight(res);
        int bytesPerRow = ImageAccessor.getInstance().getBytesPerRow(res);
        // The row stride can be wider than width times 4, so the byte count uses bytesPerRow and
        // not the width.
        int size = bytesPerRow * height;
        ImageAccessor.getInstance().getBitsPerPixel(res);

        DataBufferFactory bufferFactory = DataBufferFactory.getInstance();
        // This wraps the native bytes without owning them. They are copied into imageData before
        // the two releases below free them.
        MemoryBuffer memoryBuffer = bufferFactory.createExternMemoryBuffer(pointer.getPointerHandle(), size);

        byte[] imageData = new byte[size];
        memoryBuffer.readByteArray(0, imageData, 0, imageData.length);
        // Releases the copied image data and the cursor image the helper created.
        CoreFoundationLibrary.getInstance().getFunction("CFRelease").invoke(null, imageRef);
        CoreGraphicsLibrary.getInstance().getFunction("CGImageRelease").invoke(null, res);

        DataBufferByte dbb = new DataBufferByte(imageData, imageData.length);
        // Band offsets 0 to 3 take the bytes in order; pixel stride 4 and row stride
        // bytesPerRow keep row padding out of the pixels.
        ComponentSampleModel sampleModel = new ComponentSampleModel(DataBuffer.TYPE_BYTE, width, height, 4,
                bytesPerRow, new int[]{0, 1, 2, 3});
        WritableRaster raster = WritableRaster.createWritableRaster(sampleModel, dbb, new Point());

        // setData copies the raster's samples into a new ABGR image, so the result doesn't share
        // the byte array.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
        image.setData(raster);
        return image;

    }


    /**
     * Creates <code>BufferedImage</code> from the current screen using OpenGL extension of
     * <code>CGDirectDisplay</code>
     */
    private BufferedImage captureDisplay(DisplayId id, Rectangle dimensions) {

        final DisplayLayout layout = DisplayLayout.getInstance();
        // Gets the mask for the display being captured; it becomes one entry of the pixel format
        // attributes.
        Function maskFunction = CoreGraphicsLibrary.getInstance().getFunction("CGDisplayIDToOpenGLDisplayMask");
        DisplayMask mask = new DisplayMask();
        // The attribute list below ends with a zero entry, as NSOpenGLPixelFormat expects of its
        // attribute array.
        maskFunction.invoke(mask, id);
        //Setup NSOpenGLPixelFormat
        LongHandle[] nsOpenGLPixelFormatAttrs = new LongHandle[]{
                new LongHandle(54L),
                new LongHandle(84L),
                new LongHandle(mask.getValue()),
                new LongHandle(0L)
        };

        // Follows the Objective-C alloc then init pattern. initWithAttributes may return nil,
        // which the isNull check turns into null.
        ObjCId pixelFormat = (ObjCId) (ObjCRuntime.selector("alloc").send(new ClassName("NSOpenGLPixelFormat"),
                ObjCId.class, new Object[0]));

        NSOpenGLPixelFormatImpl glPixelFormat = new NSOpenGLPixelFormatImpl(pixelFormat);
        glPixelFormat = new NSOpenGLPixelFormatImpl(glPixelFormat.initWithAttributes(nsOpenGLPixelFormatAttrs));
        glPixelFormat = glPixelFormat.isNull() ? null : glPixelFormat;

        OpenGLContext openGLContext = null;
        if (glPixelFormat != null) {
            //Setup NSOpenGLContext
            ObjCId glContext = (ObjCId) (ObjCRuntime.selector("alloc").send(new ClassName("NSOpenGLContext"),
                    ObjCId.class, new Object[0]));
            openGLContext = new OpenGLContext(glContext);
            // A null share context means this context shares no GL objects with another.
            openGLContext = new OpenGLContext(openGLContext.initWithFormat(glPixelFormat, null));
            openGLContext = new OpenGLContext(openGLContext.autorelease());
            // The format is released once the context has been initialised from it; the context
            // itself is autoreleased.
            glPixelFormat.release();
            openGLContext = openGLContext.isNull() ? null : openGLContext;
        }

        // Returns null when the format or the context couldn't be made. The multi-display path
        // skips such a display.
        if (openGLContext == null) {
            return null;
        }

        // The context must be current before the GL state and read calls below, because those
        // calls act on the current context.
        openGLContext.makeCurrentContext();
        openGLContext.setFullScreen();
        openGLContext.update();

        int width = dimensions.width;
        int height = dimensions.height;

        // Four bytes per pixel, tightly packed. For example, 800 x 600 gives 3200 bytes per row
        // and 1,920,000 bytes in all.
        int scanlineBytes = width * 4;
        int bufferBytes = scanlineBytes * height;

        DataBufferFactory bufferFactory = DataBufferFactory.getInstance();
        MemoryBuffer memoryBuffer = bufferFactory.allocateMemoryBuffer(bufferBytes);
        Pointer.Void handle = new Pointer.Void(memoryBuffer.getHandle());
        GlState glState = GlState.getInstance();
        //Setup OpenGL states
        // GL_FRONT
        glState.readBuffer(1028L);
        glState.finish(1);
        // GL_PACK_ALIGNMENT, GL_PACK_ROW_LENGTH, GL_PACK_SKIP_ROWS, GL_PACK_SKIP_PIXELS
        glState.pixelStore(3333, 4);
        glState.pixelStore(3330, 0);
        glState.pixelStore(3331, 0);
        glState.pixelStore(3332, 0);
        Rectangle displayBounds = layout.getDisplayBounds(id);
        // GL counts rows from the bottom of the display. With a display 900 high and a region at y
        // 100 and height 400, the read starts at row 400 from the bottom.
        int y = displayBounds.height - (dimensions.y + dimensions.height);

        //Read drawn pixels

        // GL_UNSIGNED_INT_8_8_8_8_REV, or GL_UNSIGNED_INT_8_8_8_8 on PPC
        int type = 33639;
        // On either byte order, this type choice lays each pixel out in memory as B, G, R, A,
        // which the band offsets below rely on.
        if (PlatformContext.isPPC()) {
            type = 32821;
        }

        // GL_BGRA
        glState.readPixels(dimensions.x, y, width, height, 32993,
                type,
                handle);

        byte[] imageData = new byte[bufferBytes];
        memoryBuffer.readByteArray(0, imageData, 0, imageData.length);

        // readPixels delivers the bottom row first; flipping puts the top row first, as
        // BufferedImage expects.
        flipVertically(width, height, imageData);
        // The drawable is detached only after the pixels have been copied into the Java array.
        openGLContext.clearDrawable();

        DataBufferByte dbb = new DataBufferByte(imageData, imageData.length);
        // Byte 2 of each pixel is read as red, 1 as green and 0 as blue. The fourth byte is
        // skipped, and the color model is opaque with no alpha band.
        ComponentSampleModel sampleModel = new ComponentSampleModel(DataBuffer.TYPE_BYTE, width,
                height, 4, width << 2, new int[]{2, 1, 0});

        WritableRaster raster = WritableRaster.createWritableRaster(sampleModel, dbb, new Point());
        ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
        ComponentColorModel cm = new ComponentColorModel(cs, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
        return new BufferedImage(cm, raster, false, null);
    }


    /**
     * Swaps rows from both ends toward the middle, one row at a time through a single-row buffer.
     * With height 4 it swaps rows 0 and 3, then 1 and 2. An odd middle row stays in place, and
     * height 0 or 1 does nothing.
     */
    private static void flipVertically(int width, int height, byte[] imageData) {
        int lastLine = height - 1;
        int bytesPerRow = width << 2;
        byte[] tmp = new byte[bytesPerRow];
        for (int line = 0; line < lastLine; line++, lastLine--) {
            System.arraycopy(imageData, line * bytesPerRow, tmp, 0, bytesPerRow);
            //move line
            System.arraycopy(imageData, lastLine * bytesPerRow,
                    imageData, line * bytesPerRow, bytesPerRow);
            //move tmp
            System.arraycopy(tmp, 0, imageData, lastLine * bytesPerRow,
                    bytesPerRow);
        }
    }
}
