/*
 * Prints each window's title and bounds, then records about two seconds of the screen as MP4. It
 * uses the first codec offered, 10 frames per second and the cursor. It then reports the file's
 * size, the format, the codec, the capture size and the frame rate.
 */
package com.teamdev.jxcapture.example;

import com.teamdev.jxcapture.EncodingParameters;
import com.teamdev.jxcapture.VideoCapture;
import com.teamdev.jxcapture.video.VideoFormat;
import com.teamdev.jxdesktop.WindowManager;
import com.teamdev.jxdesktop.ui.Window;

import java.io.File;

/**
 * Lists the desktop's windows, then records two seconds of the screen into an MP4 file
 * (the first argument, or target/screen.mp4).
 */
public class LinuxExample {

    public static void main(String[] args) throws InterruptedException {
        for (Window window : WindowManager.getInstance().getAllWindows()) {
            System.out.println("Window \"" + window.getTitle() + "\" at " + window.getBounds());
        }

        final VideoCapture capture = VideoCapture.create(VideoFormat.MP4);
        final EncodingParameters parameters = new EncodingParameters(new File(args.length > 0 ? args[0] : "target/screen.mp4"));
        // get(0) throws when the capture offers no codec.
        parameters.setCodec(capture.getVideoCodecs().get(0));
        parameters.setFramerate(10);
        capture.setIncludeCursor(true);

        capture.start(parameters);
        // The recording lasts as long as this sleep between start and stop.
        Thread.sleep(2000);
        capture.stop();

        // The file length is read only after stop has returned.
        final File file = parameters.getOutputFile();
        System.out.println("Wrote " + file.getPath() + ": " + file.length() + " bytes, " + capture.getVideoFormat()
                + " " + parameters.getCodec().getName() + ", " + capture.getCaptureArea().width + "x"
                + capture.getCaptureArea().height + " at " + parameters.getFramerate());
    }
}
