/*
 * Captures a screen area on Mac OS X into a Java image that can then be read, resized, saved or
 * copied to the clipboard. takeSnapshot shifts the capture area by the source's screen origin and
 * stores the grab in image. The other operations first take a snapshot when none is held, and
 * release clears image so the next use captures again. Every access to image happens while holding
 * lock.
 */
package com.teamdev.jxcapture.image.mac;

import com.teamdev.jxcapture.CompressionQuality;
import com.teamdev.jxcapture.ImageCapture;
import com.teamdev.jxcapture.InterpolationMode;
import com.teamdev.jxcapture.image.ImageFormat;
import com.teamdev.jxcapture.image.ImageSource;
import com.teamdev.jxcapture.video.Desktop;
import com.teamdev.jxcapture.video.FullScreen;
import com.teamdev.jxcapture.video.WindowSource;
import com.teamdev.jxdesktop.WindowManager;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Image capture of Mac OS X. The snapshot comes from MacScreenCapture; resizing, saving and the
 * clipboard work on the Java image. The image is accessed only inside blocks synchronized on lock.
 */
public class MacOSImageCapture extends ImageCapture {
    private static final Logger logger = LoggerFactory.getLogger(MacOSImageCapture.class);

    /**
     * Monitor guarding image; every method that reads or replaces the snapshot synchronizes on it.
     */
    private final Object lock = new Object();
    /**
     * Current snapshot, or its resized replacement; null before the first capture and after
     * release.
     */
    private BufferedImage image;

    /**
     * Captures the capture area, relative to the image source, in global coordinates.
     */
    @Override
    public ImageCapture takeSnapshot() {
        synchronized (lock) {
            try {
                // The area is relative to the source, so it is shifted by the source's screen
                // origin; e.g. origin (100, 50) and area (10, 20, 300, 200) give bounds (110, 70,
                // 300, 200).
                Point origin = sourceOrigin(getImageSource());
                Rectangle area = getCaptureArea();
                Rectangle bounds = new Rectangle(origin.x + area.x, origin.y + area.y, area.width, area.height);
                BufferedImage result = MacScreenCapture.create(bounds, isIncludeCursor()).capture();
                // A null grab becomes an exception, and image is assigned only after this check,
                // so a failed capture leaves the previous snapshot in place.
                if (result == null) {
                    throw new IllegalStateException("No image of " + bounds);
                }
                image = result;
            } catch (Exception e) {
                logger.debug("Failed to take snapshot", e);
                throw new RuntimeException("Failed to take snapshot", e);
            }
        }
        return this;
    }

    /**
     * Finds the source's screen top-left. A Desktop, UIElementSource included, uses its own
     * bounds; a FullScreen uses the window manager's full-screen bounds; a window source uses its
     * window's location after updating its size. Any other type is rejected.
     */
    private static Point sourceOrigin(ImageSource source) {
        if (source instanceof Desktop) {
            return ((Desktop) source).getBounds().getLocation();
        }
        if (source instanceof FullScreen) {
            return WindowManager.getInstance().getFullScreen().getBounds().getLocation();
        }
        if (source instanceof WindowSource) {
            WindowSource windowSource = (WindowSource) source;
            windowSource.updateSize();
            return windowSource.getWindow().getBounds().getLocation();
        }
        throw new IllegalArgumentException("Unsupported image source: " + source);
    }

    /**
     * Returns a copy, so the caller may draw on it.
     */
    @Override
    public BufferedImage getImage() {
        ensureSnapshot();
        synchronized (lock) {
            return toRgb(image);
        }
    }

    /**
     * Replaces the held image with one scaled to size. A null or unlisted mode means bilinear,
     * while nearest neighbour and both bicubic modes map to their own hints. Any failure is
     * logged, leaves the image unchanged, and this is returned either way.
     */
    @Override
    public ImageCapture resize(Dimension size, InterpolationMode interpolationMode) {
        ensureSnapshot();
        synchronized (lock) {
            try {
                Object hint = RenderingHints.VALUE_INTERPOLATION_BILINEAR;
                if (interpolationMode == InterpolationMode.NearestNeighbor) {
                    hint = RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
                } else if (interpolationMode == InterpolationMode.Bicubic
                        || interpolationMode == InterpolationMode.HighQualityBicubic) {
                    hint = RenderingHints.VALUE_INTERPOLATION_BICUBIC;
                }
                BufferedImage resized = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics = resized.createGraphics();
                graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
                graphics.drawImage(image, 0, 0, size.width, size.height, null);
                graphics.dispose();
                image = resized;
            } catch (Exception e) {
                logger.error("Failed to resize image", e);
            }
        }
        return this;
    }

    /**
     * Returns false when no writer for the format is installed.
     */
    @Override
    public boolean save(File file, ImageFormat format, CompressionQuality quality) throws IOException {
        // Arguments are checked before ensureSnapshot, so bad input never triggers a capture.
        if (file == null || format == null) {
            throw new IllegalArgumentException("File and format must be given");
        }
        ensureSnapshot();
        synchronized (lock) {
            // The MIME type comes from the format id, e.g. PNG gives image/png; only the first
            // writer found is used.
            Iterator<ImageWriter> writers = ImageIO.getImageWritersByMIMEType("image/" + format.getId());
            if (!writers.hasNext()) {
                return false;
            }
            ImageWriter writer = writers.next();
            ImageWriteParam param = writer.getDefaultWriteParam();
            // Compression is configured only when a quality is given and the writer can compress;
            // otherwise the writer's defaults apply.
            if (quality != null && param.canWriteCompressed()) {
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                // Writers that offer several types but have no default need one chosen before a
                // quality can be set.
                if (param.getCompressionType() == null) {
                    // TIFF's first types (CCITT) take 1-bit images only; Deflate takes RGB and a quality.
                    param.setCompressionType(format == ImageFormat.TIFF ? "Deflate" : param.getCompressionTypes()[0]);
                }
                param.setCompressionQuality(quality.getPercentage() / 100f);
            }
            // The old file is deleted first because the file-backed output stream writes in place
            // without truncating, which can leave stale trailing bytes.
            file.delete();
            ImageOutputStream output = ImageIO.createImageOutputStream(file);
            try {
                writer.setOutput(output);
                writer.write(null, new IIOImage(toRgb(image), null, null), param);
            } finally {
                output.close();
                writer.dispose();
            }
            return true;
        }
    }

    /**
     * Puts an RGB copy on the system clipboard, offering only the image flavour. The copy is made
     * under lock, so later resizes or releases do not change what was copied, and failures come
     * back unchecked.
     */
    @Override
    public void copyToClipboard() {
        ensureSnapshot();
        synchronized (lock) {
            try {
                final Image copy = toRgb(image);
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
                    public DataFlavor[] getTransferDataFlavors() {
                        return new DataFlavor[]{DataFlavor.imageFlavor};
                    }

                    public boolean isDataFlavorSupported(DataFlavor flavor) {
                        return DataFlavor.imageFlavor.equals(flavor);
                    }

                    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                        if (!isDataFlavorSupported(flavor)) {
                            throw new UnsupportedFlavorException(flavor);
                        }
                        return copy;
                    }
                }, null);
            } catch (Exception e) {
                throw new RuntimeException("Failed to copy to clipboard", e);
            }
        }
    }

    /**
     * Drops the snapshot; the next use takes a new one.
     */
    @Override
    public void release() {
        synchronized (lock) {
            image = null;
        }
    }

    /**
     * Checks for a snapshot under lock but calls takeSnapshot after releasing it; takeSnapshot
     * locks on its own, and its exceptions pass to the caller.
     */
    private void ensureSnapshot() {
        boolean hasSnapshot;
        synchronized (lock) {
            hasSnapshot = image != null;
        }
        if (!hasSnapshot) {
            takeSnapshot();
        }
    }

    /**
     * The captured image has a 4-byte, 3-band layout that some writers reject.
     */
    private static BufferedImage toRgb(BufferedImage source) {
        // Drawing onto a new int RGB canvas of equal size converts any source layout and gives
        // each caller an independent copy.
        BufferedImage rgb = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = rgb.createGraphics();
        graphics.drawImage(source, 0, 0, null);
        graphics.dispose();
        return rgb;
    }
}
