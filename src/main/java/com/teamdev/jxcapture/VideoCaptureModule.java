/*
 * Chooses the video capture implementations that apply to an operating system and wraps each one
 * as a named factory. getModules compares the system against two specific Mac OS X releases and
 * the Linux family, so it adds at most one module, and any other system gets an empty list. Each
 * module's createCapture builds a fresh capture on every call, and toString returns the name given
 * at construction.
 */
package com.teamdev.jxcapture;

import com.teamdev.jxcapture.video.linux.LinuxVideoCapture;
import com.teamdev.jxcapture.video.mac.LionVideoCapture;
import com.teamdev.jxcapture.video.mac.SnowLeopardVideoCapture;
import com.teamdev.jxdesktop.OS;

import java.util.ArrayList;
import java.util.List;

/**
 * A video capture module: makes a new capture of one kind on each call.
 */
abstract class VideoCaptureModule {
    private final String name;

    private VideoCaptureModule(String name) {
        this.name = name;
    }

    /**
     * The modules that work on the given system, best first.
     */
    static List<VideoCaptureModule> getModules(OS os) {
        final List<VideoCaptureModule> modules = new ArrayList<VideoCaptureModule>();
        // equals matches one exact release, while instanceof accepts every Linux variant.
        if (os.equals(OS.MacOSX.SnowLeopard)) {
            modules.add(new VideoCaptureModule("SnowLeopardVideoCapture") {
                VideoCapture createCapture() {
                    return new SnowLeopardVideoCapture();
                }
            });
        } else if (os.equals(OS.MacOSX.Lion)) {
            modules.add(new VideoCaptureModule("LionVideoCapture") {
                VideoCapture createCapture() {
                    return new LionVideoCapture();
                }
            });
        } else if (os instanceof OS.Linux) {
            modules.add(new VideoCaptureModule("LinuxVideoCapture") {
                VideoCapture createCapture() {
                    return new LinuxVideoCapture();
                }
            });
        }
        return modules;
    }

    abstract VideoCapture createCapture();

    public String toString() {
        return name;
    }
}
