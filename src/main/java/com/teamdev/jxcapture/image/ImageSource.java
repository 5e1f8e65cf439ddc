package com.teamdev.jxcapture.image;

import com.teamdev.jxcapture.MediaSource;

import java.awt.Dimension;

/**
 * Anything that can be captured into an image, with a size that can change.
 */
public abstract class ImageSource extends MediaSource {
    public static final String PROPERTY_SIZE = "ImageSource.Size";

    private Dimension size;

    protected ImageSource(String name, boolean enabled) {
        super(name, enabled);
    }

    protected ImageSource(String name) {
        super(name);
    }

    protected ImageSource() {
    }

    public Dimension getSize() {
        return size == null ? null : new Dimension(size);
    }

    /**
     * Fires {@link #PROPERTY_SIZE} with the new size. Reads the field only: subclasses compute
     * getSize through this method.
     */
    protected void setSize(Dimension size) {
        final Dimension oldValue = this.size;
        this.size = new Dimension(size);
        getPropertyChangeSupport().firePropertyChange(PROPERTY_SIZE, oldValue, new Dimension(size));
    }

    /**
     * The captured data of sources that produce it themselves (cameras); null otherwise.
     */
    public Object getData() {
        return null;
    }
}
