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
abstract class ay {
    private final String name;

    private ay(String name) {
        this.name = name;
    }

    /**
     * The modules that work on the given system, best first.
     */
    static List<ay> a(OS os) {
        final List<ay> modules = new ArrayList<ay>();
        if (os.equals(OS.MacOSX.SnowLeopard)) {
            modules.add(new ay("SnowLeopardVideoCapture") {
                VideoCapture a() {
                    return new SnowLeopardVideoCapture();
                }
            });
        } else if (os.equals(OS.MacOSX.Lion)) {
            modules.add(new ay("LionVideoCapture") {
                VideoCapture a() {
                    return new LionVideoCapture();
                }
            });
        } else if (os instanceof OS.Linux) {
            modules.add(new ay("LinuxVideoCapture") {
                VideoCapture a() {
                    return new LinuxVideoCapture();
                }
            });
        }
        return modules;
    }

    abstract VideoCapture a();

    public String toString() {
        return name;
    }
}
