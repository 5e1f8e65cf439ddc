package com.teamdev.jxcapture.image.operation;

import java.awt.image.BufferedImage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * What the tests' operations report, in order: "start", each completion image, "cancel" and the
 * test's own entries.
 */
class Events extends LinkedBlockingQueue<Object> implements CaptureOperation.CaptureListener {

    public void onStart() {
        add("start");
    }

    public void onComplete(BufferedImage image) {
        add(image);
    }

    public void onCancel() {
        add("cancel");
    }

    Object next() throws InterruptedException {
        return poll(5, TimeUnit.SECONDS);
    }
}
