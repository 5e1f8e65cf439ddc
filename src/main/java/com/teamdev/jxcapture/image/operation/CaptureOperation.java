/*
 * Base for interactive captures that report their start, their completion with an image, or their
 * cancellation to registered listeners. Subclasses run the capture in execute and call the fire
 * methods, and each fire method calls the matching callback on every listener in registration
 * order. Thanks to the copy-on-write list, a listener added during delivery is not called in that
 * pass, and a listener added twice is called twice.
 */
package com.teamdev.jxcapture.image.operation;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An interactive capture: it starts, then completes with an image or is cancelled.
 */
public abstract class CaptureOperation {

    /**
     * Receives the events of an operation.
     */
    public interface CaptureListener {
        void onStart();

        void onComplete(BufferedImage image);

        void onCancel();
    }

    private final List<CaptureListener> listeners = new CopyOnWriteArrayList<CaptureListener>();

    public abstract void execute();

    public void addCaptureListener(CaptureListener listener) {
        listeners.add(listener);
    }

    protected void fireCaptureStartEvent() {
        for (CaptureListener listener : listeners) {
            listener.onStart();
        }
    }

    protected void fireCaptureCompleteEvent(BufferedImage image) {
        for (CaptureListener listener : listeners) {
            listener.onComplete(image);
        }
    }

    protected void fireCaptureCancelEvent() {
        for (CaptureListener listener : listeners) {
            listener.onCancel();
        }
    }
}
