package com.teamdev.jxcapture.image.operation;

/**
 * Tells an operation that its selection is done or abandoned.
 */
public interface CompleteListener {
    void onComplete();

    void onCancel();
}
