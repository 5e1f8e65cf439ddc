/*
 * An immutable positive frame rate. Zero or negative values throw. Equality and hash use only the
 * count, so for example two Framerate(30) objects are equal map keys.
 */
package com.teamdev.jxcapture.video;

/**
 * Frames per second.
 */
public class Framerate {
    private final int value;

    public Framerate(int fps) {
        if (fps <= 0) {
            throw new IllegalArgumentException("Framerate must be positive: " + fps);
        }
        value = fps;
    }

    public int getValue() {
        return value;
    }

    public boolean equals(Object o) {
        return o instanceof Framerate && ((Framerate) o).value == value;
    }

    public int hashCode() {
        return value;
    }

    public String toString() {
        return value + " fps";
    }
}
