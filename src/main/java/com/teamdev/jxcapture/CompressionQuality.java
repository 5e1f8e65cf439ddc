/*
 * An immutable percentage checked against 0..100 at construction; BEST is the instance for 100%.
 */
package com.teamdev.jxcapture;

/**
 * Quality of lossy compression, as a percentage.
 */
public class CompressionQuality {
    public static final CompressionQuality BEST = new CompressionQuality(100);

    private final int percentage;

    /**
     * @param percentage 0 (smallest) to 100 (best)
     */
    public CompressionQuality(int percentage) {
        // Out-of-range values such as 101 or -1 throw, so every instance holds a valid percentage.
        if (percentage < 0 || percentage > 100) {
            throw new IllegalArgumentException("Quality must be within 0..100: " + percentage);
        }
        this.percentage = percentage;
    }

    public int getPercentage() {
        return percentage;
    }

    public String toString() {
        return percentage + "%";
    }
}
