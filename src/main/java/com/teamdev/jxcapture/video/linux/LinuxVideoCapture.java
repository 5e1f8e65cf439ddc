/*
 * Fits MP4 recording into the VideoCapture lifecycle. doStart creates a LinuxFrameGrabber from the
 * current area, parameters, source and cursor flag, and doStop stops it and drops it. While a
 * grabber exists, capture-area property changes are forwarded to it, so the area can move during a
 * recording. Pausing throws, and no audio codecs are offered.
 */
package com.teamdev.jxcapture.video.linux;

import com.teamdev.jxcapture.Codec;
import com.teamdev.jxcapture.EncodingParameters;
import com.teamdev.jxcapture.VideoCapture;
import com.teamdev.jxcapture.audio.AudioCodec;
import com.teamdev.jxcapture.video.VideoFormat;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.List;

/**
 * Records the X screen, or one window of it, into an H.264 MP4 file.
 */
public class LinuxVideoCapture extends VideoCapture {
    /**
     * This is the only codec that getVideoCodecs reports.
     */
    public static final Codec H264 = new Codec(Integer.valueOf(1635148593), "H.264");

    private LinuxFrameGrabber grabber;

    /** Passes area changes on to a running recording. */
    public LinuxVideoCapture() {
        addPropertyChangeListener(PROPERTY_CAPTURE_AREA, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (grabber != null) {
                    // grabber is null before start and after stop, so a change made then reaches a
                    // recording only through getCaptureArea in doStart.
                    grabber.setArea((Rectangle) evt.getNewValue());
                }
            }
        });
    }

    @Override
    protected void validate(EncodingParameters encodingParameters) {
        super.validate(encodingParameters);
        if (encodingParameters.getOutputFile() == null) {
            throw new IllegalArgumentException("Output file is not specified");
        }
    }

    protected void doStart() {
        grabber = new LinuxFrameGrabber();
        grabber.setArea(getCaptureArea());
        grabber.start(getEncodingParameters(), getVideoSource(), isIncludeCursor());
    }

    protected void doStop() {
        // Relies on doStart having run, because grabber is only set there.
        grabber.stop();
        grabber = null;
    }

    protected void doPause() {
        throw new UnsupportedOperationException("Pausing is not supported.");
    }

    public VideoFormat getVideoFormat() {
        return VideoFormat.MP4;
    }

    public List<Codec> getVideoCodecs() {
        return Collections.singletonList(H264);
    }

    public List<AudioCodec> getAudioCodecs() {
        return Collections.emptyList();
    }
}
