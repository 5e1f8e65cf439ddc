package com.teamdev.jxcapture;

import com.teamdev.jxcapture.image.ImageFormat;
import com.teamdev.jxcapture.image.ImageSource;
import com.teamdev.jxcapture.image.mac.MacOSImageCapture;
import com.teamdev.jxcapture.image.win.WindowsImageCapture;
import com.teamdev.jxcapture.video.Desktop;
import com.teamdev.jxdesktop.OS;
import com.teamdev.jxdesktop.UIElement;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.PixelGrabber;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ImageCapture extends AbstractCapture {
    private static final Logger logger = LoggerFactory.getLogger(ImageCapture.class);

    /**
     * Свойство: Источник изображения захвата.
     * Значением по умолчанию является {@link com.teamdev.jxcapture.video.Desktop}
     */
    public static final String PROPERTY_IMAGE_SOURCE = "ImageCapture.ImageSource";

    /**
     * Never null once the constructor has run, since setImageSource rejects null.
     */
    private ImageSource imageSource = null;

    /**
     * On each "ImageSource.Size" event, the capture area is reset to the new size at the origin.
     * One listener for every source, so that the old source's registration can be removed.
     */
    private final PropertyChangeListener imageSourceListener = new PropertyChangeListener() {
        public final void propertyChange(PropertyChangeEvent evt) {
            final Dimension size = (Dimension) evt.getNewValue();

            logger.debug("Image source size has changed. Image source: " + ImageCapture.this.imageSource + "; new size: " + size);
            setCaptureArea(new Rectangle(size));
        }
    };

    /**
     * Конструктор по умолчанию
     */
    protected ImageCapture() {
        // Runs before the subclass constructor body. It also sets the capture area to the
        // desktop's full size.
        setImageSource(new Desktop());
    }

    /**
     * Создание объекта для захваты изображения для текущей операционной системы.
     */
    public static ImageCapture create() {
        ImageCapture imageCapture;
        // Only Windows and Mac OS X are handled. Any other system throws RuntimeException.
        final OS os = OS.detect();
        if (os instanceof OS.Windows) {
            imageCapture = new WindowsImageCapture();
        } else if (os instanceof OS.MacOSX) {
            imageCapture = new MacOSImageCapture();
        } else {
            throw new RuntimeException("Unsupported operating system.");
        }

        return imageCapture;
    }

    /**
     * Создание объекта для захваты изображения.
     *
     * @param uiElement UI element
     */
    public static ImageCapture create(UIElement uiElement) {
        final ImageCapture imageCapture = create();
        // Replaces the default Desktop source, which is deactivated in setImageSource.
        imageCapture.setImageSource(new UIElementSource(uiElement));
        return imageCapture;
    }

    /**
     * Создание объекта для захваты изображения с заданной областью захвата.
     *
     * @param area Область захвата
     */
    public static ImageCapture create(CaptureArea area) {
        final ImageCapture imageCapture = create();
        // The area is applied after the default source has set a full-size area, so this call
        // overrides it.
        imageCapture.setCaptureArea(area);
        return imageCapture;
    }

    /**
     * Создание объекта для захваты изображения с заданным источником изображения.
     *
     * @param source источник изображения
     */
    public static ImageCapture create(ImageSource source) {
        final ImageCapture imageCapture = create();
        imageCapture.setImageSource(source);
        return imageCapture;
    }

    /**
     * Сделать мгновенный снимок области захвата.
     *
     * @return этот объект захвата изображения
     */
    public abstract ImageCapture takeSnapshot();

    /**
     * Вернуть изображение мгновенного снимка.
     */
    public abstract BufferedImage getImage();

    /**
     * Изменение размера изображения.
     *
     * @param size Размер
     * @param interpolationMode Режим интерполяции изображения
     */
    public abstract ImageCapture resize(Dimension size, InterpolationMode interpolationMode);

    /**
     * Изменение размера изображения.
     *
     * @param size Размер
     */
    public ImageCapture resize(Dimension size) {
        return resize(size, InterpolationMode.Default);
    }

    public abstract boolean save(File file, ImageFormat format, CompressionQuality compressionQuality) throws IOException;

    /**
     * Сохранение изображения в файл.
     *
     * @param file Файл для сохранения изображения
     * @param format Формат изображения
     */
    public boolean save(File file, ImageFormat format) throws IOException {
        return save(file, format, CompressionQuality.BEST);
    }

    /**
     * Скопировать изображение в буфер обмена.
     */
    public abstract void copyToClipboard();

    /**
     * Удалить ресурсы.
     */
    public abstract void release();

    /**
     * Converts an java.awt.Image object to a java.awt.image.BufferedImage
     *
     * @param image
     * @return
     */
    static public BufferedImage toBufferedImage(Image image) {
        // Returned as-is, not copied, so the caller shares its pixels.
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }

		// Wait for the image to load
        image = (new ImageIcon(image)).getImage();

        // Alpha is detected first so the new image gets a matching transparency.
        final boolean hasAlpha = hasAlpha(image);

        final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Create a buffered image with a format that's compatible with the screen

        BufferedImage bimage = null;
        try {
            // Determine the type of transparency of the new buffered image
            int transparency = Transparency.OPAQUE;
            if (hasAlpha) {
                // BITMASK keeps only fully opaque or fully transparent pixels. Partial alpha is
                // not kept in this branch.
                transparency = Transparency.BITMASK;
            }

			// Create the buffered image
            final GraphicsDevice gs = ge.getDefaultScreenDevice();
            final GraphicsConfiguration gc = gs.getDefaultConfiguration();
            // Width and height are known here because ImageIcon waits for the image to load.
            bimage = gc.createCompatibleImage(image.getWidth(null), image.getHeight(null), transparency);
        } catch (final HeadlessException e) {
            logger.error("The system does not have a screen", e);
            // Without a screen the conversion fails outright. The fallback below applies only when
            // createCompatibleImage returns null.
            throw new RuntimeException(e);
        }

        if (null == bimage) {
            // Create a buffered image using the default color model
            int type = BufferedImage.TYPE_INT_RGB;
            if (hasAlpha) {
                // ARGB keeps full alpha. RGB drops it.
                type = BufferedImage.TYPE_INT_ARGB;
            }
            bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), type);
        }

        // Copy image to buffered image
        final Graphics g = bimage.createGraphics();

        // Paint the image onto the buffered image
        g.drawImage(image, 0, 0, null);
        // Releases the graphics context. The pixels stay in bimage.
        g.dispose();

        return bimage;
    }

    // This method returns true if the specified image has transparent pixels
    private static boolean hasAlpha(Image image) {
		// If buffered image, the color model is readily available
        if (image instanceof BufferedImage) {
            final BufferedImage bimage = (BufferedImage) image;
            return bimage.getColorModel().hasAlpha();
        }

		// Use a pixel grabber to retrieve the image's color model;
        // grabbing a single pixel is usually sufficient
        final PixelGrabber pg = new PixelGrabber(image, 0, 0, 1, 1, false);
        try {
            // One pixel at (0,0) is grabbed only to learn the color model.
            pg.grabPixels();
        } catch (final InterruptedException e) {
            // An interruption is logged and the thread's interrupt flag set again. Execution
            // continues with whatever color model the grabber holds; without one the image counts
            // as opaque.
            logger.error("PixelGrabber.grabPixels() failed", e);
            Thread.currentThread().interrupt();
        }
        final ColorModel cm = pg.getColorModel();

        return cm != null && cm.hasAlpha();
    }

    /**
     * Вернуть источник изображения захвата.
     *
     * @see #setImageSource
     * @see #PROPERTY_IMAGE_SOURCE
     *
     */
    public ImageSource getImageSource() {
        return imageSource;
    }

    /**
     * Set the image source property.
     *
     * @param imageSource Image source
     * @throws NullPointerException Image source is null
     * @see #getImageSource
     * @see #PROPERTY_IMAGE_SOURCE
     *
     */
    public void setImageSource(ImageSource imageSource) {
        if (imageSource == null) {
            throw new NullPointerException("Image source is null");
        }
        // Setting an equal source does nothing: no reactivation, no area reset, no event.
        if (!imageSource.equals(this.imageSource)) {
            final ImageSource oldValue = this.imageSource;

            if (oldValue != null) {
                // The old source is deactivated before the new one is activated.
                oldValue.deactivate();
                oldValue.removePropertyChangeListener("ImageSource.Size", imageSourceListener);
            }

            // Assigned before activation so the listener's log refers to the new source.
            this.imageSource = imageSource;

            imageSource.activate();
            imageSource.addPropertyChangeListener("ImageSource.Size", imageSourceListener);

            // Any area chosen earlier is discarded. Set the image source first and the capture
            // area after.
            final Rectangle rect = new Rectangle(this.imageSource.getSize());
            setCaptureArea(rect);
            // Fired last, after the area already matches the new source.
            getPropertyChangeSupport().firePropertyChange(PROPERTY_IMAGE_SOURCE, oldValue, imageSource);
        }
    }
}
