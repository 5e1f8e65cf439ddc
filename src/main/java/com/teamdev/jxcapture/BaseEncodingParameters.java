package com.teamdev.jxcapture;

/**
 * Codec and bitrate settings shared by video and audio encoding. The codec starts unset.
 */
public class BaseEncodingParameters {

    public enum BitrateMode {
        Constant, Variable
    }

    private Codec codec;
    /**
     * Bits per second; 0 leaves the choice to the encoder.
     */
    private int bitrate;
    private BitrateMode bitrateMode = BitrateMode.Variable;

    public Codec getCodec() {
        return codec;
    }

    public void setCodec(Codec codec) {
        this.codec = codec;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public BitrateMode getBitrateMode() {
        return bitrateMode;
    }

    public void setBitrateMode(BitrateMode bitrateMode) {
        this.bitrateMode = bitrateMode;
    }

    /**
     * Subclasses append ",Name=value" pairs.
     */
    protected StringBuilder getDebugInfo() {
        final StringBuilder result = new StringBuilder();
        result.append("Codec=").append(codec);
        result.append(",").append("Bitrate=").append(bitrate);
        result.append(",").append("BitrateMode=").append(bitrateMode);
        return result;
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + getDebugInfo() + "]";
    }
}
