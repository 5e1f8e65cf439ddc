package com.teamdev.jxcapture;

import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Settings shared by image and video captures: the capture area (relative to the source), the
 * cursor and transparent windows flags, and the property-change plumbing.
 * Everything is set up in field initialisers, because subclass constructors use it at once.
 */
public abstract class AbstractCapture {
    public static final String PROPERTY_CAPTURE_AREA = "CaptureArea";

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private Rectangle captureArea = new Rectangle();
    private boolean includeCursor;
    private boolean captureTransparentWindows;
    /**
     * The area object whose moves and resizes are followed, or null for a plain rectangle.
     */
    private CaptureArea followedArea;
    private final PropertyChangeListener areaListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            updateCaptureArea(((CaptureArea) evt.getSource()).getRectangle());
        }
    };

    protected AbstractCapture() {
    }

    public void setCaptureArea(Rectangle area) {
        if (area == null) {
            throw new NullPointerException("Capture area is null");
        }
        unfollow();
        updateCaptureArea(area);
    }

    /**
     * Takes the area's rectangle and follows its later location and size events.
     */
    public void setCaptureArea(CaptureArea area) {
        if (area == null) {
            throw new NullPointerException("Capture area is null");
        }
        unfollow();
        followedArea = area;
        area.addPropertyChangeListener(areaListener);
        updateCaptureArea(area.getRectangle());
    }

    private void unfollow() {
        if (followedArea != null) {
            followedArea.removePropertyChangeListener(areaListener);
            followedArea = null;
        }
    }

    private void updateCaptureArea(Rectangle area) {
        final Rectangle oldValue = captureArea;
        captureArea = new Rectangle(area);
        changeSupport.firePropertyChange(PROPERTY_CAPTURE_AREA, oldValue, getCaptureArea());
    }

    /**
     * @return a copy; changing it does not change this capture
     */
    public Rectangle getCaptureArea() {
        return new Rectangle(captureArea);
    }

    public boolean isIncludeCursor() {
        return includeCursor;
    }

    public void setIncludeCursor(boolean includeCursor) {
        this.includeCursor = includeCursor;
    }

    public boolean isCaptureTransparentWindows() {
        return captureTransparentWindows;
    }

    public void setCaptureTransparentWindows(boolean captureTransparentWindows) {
        this.captureTransparentWindows = captureTransparentWindows;
    }

    protected PropertyChangeSupport getPropertyChangeSupport() {
        return changeSupport;
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(propertyName, listener);
    }
}
