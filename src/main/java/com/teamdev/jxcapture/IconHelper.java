package com.teamdev.jxcapture;

import com.jniwrapper.Bool;
import com.jniwrapper.Function;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.UInt8;
import com.jniwrapper.util.EnumItem;
import com.teamdev.jxdesktop.win32.FunctionName;
import com.teamdev.jxdesktop.win32.Win32Exception;
import com.teamdev.jxdesktop.win32.ui.User32;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class represents the icon handle and receives the information about the icon.
 */
public class IconHelper extends NativeBase {
    private static final Logger LOGGER = LoggerFactory.getLogger(IconHelper.class);

    private static final FunctionName LOAD_ICON_FUNC = new FunctionName("LoadIcon");
    private static final FunctionName LOAD_IMAGE_FUNC = new FunctionName("LoadImage");

    /**
     * Each instance holds its own copy, so changing it never alters IconSize.SMALL.
     */
    private Dimension defaultSize;

    public static final class IconSize extends EnumItem {
        public static final IconSize SMALL = new IconSize(0, new Dimension(16, 16));

        public static final IconSize LARGE = new IconSize(1, new Dimension(32, 32));

        private Dimension size;

        /**
         * The integer is the enum value, and the dimension is the icon's size in pixels.
         */
        private IconSize(int size, Dimension dimension) {
            super(size);

            this.size = dimension;
        }

        public final Dimension getSize() {
            return size;
        }
    }

    public IconHelper() {
        defaultSize = new Dimension(IconSize.SMALL.getSize());
    }

    public IconHelper(long handle) {
        super(handle);

        defaultSize = new Dimension(IconSize.SMALL.getSize());
    }

    /**
     * Retrieves information about the specified cursor or icon.
     *
     * @return the information about the icon
     */
    public final IconInfo getIconInfo() {
        // Filled by the native call through the pointer below.
        IconInfo iconInfo = new IconInfo();
        Function getIconInfoFunc = User32.getInstance().getFunction("GetIconInfo".toString());

        final Bool retValue = new Bool();
        // A false Bool means failure, and the returned code is carried into the exception.
        long errCode = getIconInfoFunc.invoke(retValue, this, new Pointer(iconInfo));
        if (!retValue.getValue()) {
            throw new Win32Exception(errCode, "Failed to retrieve IconInfo for this icon.");
        }

        return iconInfo;
    }

    public final BufferedImage toBufferedImage() {
        BufferedImage image = null;

        IconInfo iconInfo = getIconInfo();
        BitmapHandle maskBitmap = iconInfo.getMask();
        BitmapHandle iconBitmap = iconInfo.getColor();

        // Released only after the last getDIBits call below.
        DeviceContext deviceContext = new DeviceContext(null);

        BitmapObject iconBitmapObj = new BitmapObject();
        // Supplies the width, height and bit depth of the colour bitmap.
        getObject(iconBitmap, iconBitmapObj);

        int bpp = (int) iconBitmapObj.getBitCount();
        // Depths below 16 get a BitmapInfo built for their bit count.
        BitmapInfo bitmapInfo = (bpp >= 16) ? new BitmapInfo() : new BitmapInfo(bpp);
        BitmapInfoHeader bitmapInfoHeader = bitmapInfo.getHeader();

        int w = (int) iconBitmapObj.getWidth();
        int h = (int) iconBitmapObj.getHeight();

        bitmapInfoHeader.setWidth(w);
        bitmapInfoHeader.setHeight(h);
        bitmapInfoHeader.setPlanes(1L);
        bitmapInfoHeader.setBitCount(bpp);
        bitmapInfoHeader.setCompression(BitmapHandle.Compression.RGB);
        // Palette depths declare the full table: 1 << 4 = 16 or 1 << 8 = 256 entries.
        if (bpp == 4 || bpp == 8) {
            bitmapInfoHeader.setColorsUsed(1 << bpp);
            bitmapInfoHeader.setColorsImportant(1 << bpp);
        }

        // First call fills in the header, including the image size
        iconBitmap.getDIBits(deviceContext, 0, h, new Pointer(null, true), bitmapInfo, 0);

        // The size comes from the header filled by the first call; the mask uses the same size and
        // a copy of the header.
        int bitmapSize = (int) bitmapInfoHeader.getSizeImage();
        PrimitiveArray iconBitmapBuffer = new PrimitiveArray(UInt8.class, bitmapSize);
        iconBitmap.getDIBits(deviceContext, 0, h, new Pointer(iconBitmapBuffer), bitmapInfo, 0);
        PrimitiveArray maskBitmapBuffer = new PrimitiveArray(UInt8.class, bitmapSize);
        // The mask gets its own copy of the header, so its colour table leaves the icon's intact.
        BitmapInfo maskInfo = (bpp >= 16) ? new BitmapInfo() : new BitmapInfo(bpp);
        maskInfo.initFrom(bitmapInfo);
        maskBitmap.getDIBits(deviceContext, 0, h, new Pointer(maskBitmapBuffer), maskInfo, 0);

        deviceContext.release();
        // GetIconInfo made both bitmaps for this call.
        maskBitmap.deleteObject();
        iconBitmap.deleteObject();

        PrimitiveArray iconColors = bitmapInfo.getColors();

        image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

        // Bitmap rows are stored bottom-up
        for (int y = h - 1, p = 0, p2 = 0; y >= 0; y--) {
            for (int x = 0; x < w; x++) {
                // p reads the colour data and p2 the mask data; each case advances both by the
                // bytes in one pixel.
                int rgb = 0;
                int maskRGB = 0;
                // Depths not listed leave rgb and maskRGB at 0, so the pixel is written as 0.
                switch (bpp) {
                    case 8: {
                        PaletteEntry iconPaletteEntry = (PaletteEntry) iconColors.getElement(getUnsignedByte(iconBitmapBuffer, p++));
                        rgb = (int) (0xff000000 | iconPaletteEntry.getBlue() | iconPaletteEntry.getGreen() | iconPaletteEntry.getRed());
                        PaletteEntry maskPaletteEntry = (PaletteEntry) maskInfo.getColors().getElement(getUnsignedByte(maskBitmapBuffer, p2++));
                        maskRGB = 0x00000000;
                        maskRGB |= (int) maskPaletteEntry.getBlue() | (int) maskPaletteEntry.getGreen() | (int) maskPaletteEntry.getRed();
                        break;
                    }
                    case 16: {
                        int iconB1 = getUnsignedByte(iconBitmapBuffer, p++);
                        int iconB2 = getUnsignedByte(iconBitmapBuffer, p++);
                        // 5-5-5 layout, each channel shifted to the top of its byte: 0x7FFF gives
                        // 0xFFF8F8F8.
                        rgb = (int) (0xff000000 | (((iconB2 << 8) | iconB1) & 0x1f) << 3 | (((iconB2 << 8) | iconB1) & 0x3e0) << 6 | (((iconB2 << 8) | iconB1) & 0x7c00) << 9);
                        int maskB1 = getUnsignedByte(maskBitmapBuffer, p2++);
                        int maskB2 = getUnsignedByte(maskBitmapBuffer, p2++);
                        maskRGB = (((maskB2 << 8) | maskB1) & 0x1f) << 3 | (((maskB2 << 8) | maskB1) & 0x3e0) << 6 | (((maskB2 << 8) | maskB1) & 0x7c00) << 9;
                        break;
                    }
                    case 24:
                    case 32: {
                        int b1 = getUnsignedByte(iconBitmapBuffer, p++);
                        int b2 = getUnsignedByte(iconBitmapBuffer, p++);
                        int b3 = getUnsignedByte(iconBitmapBuffer, p++);
                        // Bytes arrive blue, green, red, so b1 lands in the lowest byte.
                        rgb = b1 | (b2 << 8) | (b3 << 16);
                        int alpha = 0xff;
                        if (bpp == 32) {
                            int b4 = getUnsignedByte(iconBitmapBuffer, p++);
                            // An alpha byte of 0 counts as opaque 0xff, so an all-zero alpha
                            // channel still shows the icon.
                            alpha = (b4 == 0) ? alpha : b4;
                            rgb = rgb | (alpha << 24);
                        } else {
                            rgb |= 0xff000000;
                        }

                        b1 = getUnsignedByte(maskBitmapBuffer, p2++);
                        b2 = getUnsignedByte(maskBitmapBuffer, p2++);
                        b3 = getUnsignedByte(maskBitmapBuffer, p2++);
                        maskRGB = b1 | (b2 << 8) | (b3 << 16);
                        // Skips the mask's fourth byte to keep p2 in step with p.
                        if (bpp == 32) p2++;
                        break;
                    }
                    default:
                        break;
                }

                // Any non-zero mask value replaces the colour. In the 16-, 24- and 32-bit cases it
                // has no alpha bits, so the pixel comes out fully transparent.
                if (maskRGB != 0) {
                    image.setRGB(x, y, maskRGB);
                } else {
                    image.setRGB(x, y, rgb);
                }
            }
            // DIB rows are padded to 4 bytes
            p = p2 = (p + 3) & ~3;
        }

        return image;
    }

    /**
     * Returns a UInt8 element as an int from 0 to 255.
     */
    private static int getUnsignedByte(PrimitiveArray array, int index) {
        return (int) ((UInt8) array.getElement(index)).getValue();
    }
}
