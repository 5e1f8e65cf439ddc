package com.teamdev.jxcapture;

/**
 * Four-character codes (OSType), packed big-endian: "mloc" is 0x6D6C6F63.
 */
public final class FourCharCode {
    private FourCharCode() {
    }

    public static long valueOf(String code) {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (code.charAt(i) & 0xFF);
        }
        return value;
    }
}
