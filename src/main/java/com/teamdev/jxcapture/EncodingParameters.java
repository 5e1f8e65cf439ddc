package com.teamdev.jxcapture;

import com.teamdev.jxcapture.audio.AudioEncodingParameters;
import com.teamdev.jxcapture.video.Framerate;

import java.awt.Dimension;
import java.io.File;

/**
 * Параметры кодирования.
 */
public class EncodingParameters extends BaseEncodingParameters {
    /**
     * Defaults: 10 fps, no frame size, default interpolation, BEST quality, key frame interval 3,
     * no audio, no output file.
     */
    private Framerate framerate = new Framerate(10);
    /**
     * Null until setSize or setDimensions is called.
     */
    private Dimension size = null;
    private InterpolationMode interpolationMode = InterpolationMode.Default;
    private CompressionQuality compressionQuality = CompressionQuality.BEST;
    private Integer keyFrameInterval = 3;
    private AudioEncodingParameters audioEncoding = null;
    private File outputFile;

    /**
     * Конструктор
     */
    public EncodingParameters() {
    }

    /**
     * Конструктор
     */
    public EncodingParameters(EncodingParameters settings) {
        // Shallow copy. Dimension, Framerate, audio parameters and File are shared with the
        // source, so mutating the shared Dimension affects both. A null argument throws
        // NullPointerException.
        super();

        // Base-class values are copied through its accessors, not its fields.
        setBitrate(settings.getBitrate());
        setBitrateMode(settings.getBitrateMode());
        setCodec(settings.getCodec());
        this.size = settings.size;
        this.interpolationMode = settings.interpolationMode;
        this.compressionQuality = settings.compressionQuality;
        this.framerate = settings.framerate;
        this.keyFrameInterval = settings.keyFrameInterval;
        this.audioEncoding = settings.audioEncoding;
        this.outputFile = settings.outputFile;
    }

    /**
     * Unlike setOutputFile, this accepts null.
     */
    public EncodingParameters(File file) {
        this.outputFile = file;
    }

    /**
     * Вернуть выходной файл.
     *
     * @return выходной файл.
     */
    public File getOutputFile() {
        return outputFile;
    }

    /**
     * Установить выходной файл.
     *
     * @param outputFile выходной файл.
     * @throws NullPointerException выходной файл равен null
     */
    public void setOutputFile(File outputFile) {
        if (outputFile == null) {
            throw new NullPointerException("Invalid outputFile file");
        }
        this.outputFile = outputFile;
    }

    /**
     * Вернуть параметры кодирования аудио.
     *
     * @return параметры аудио.
     */
    public AudioEncodingParameters getAudioEncoding() {
        return audioEncoding;
    }

    /**
     * Установить параметры кодирования аудио.
     *
     * @param audioEncoding параметры.
     */
    public void setAudioEncoding(AudioEncodingParameters audioEncoding) {
        this.audioEncoding = audioEncoding;
    }

    /**
     * Вернуть частоту кадров.
     *
     * @return частота кадров.
     */
    public Framerate getFramerate() {
        return framerate;
    }

    /**
     * Установить частоту кадров.
     *
     * @param fps частота кадров.
     */
    public void setFramerate(int fps) {
        // Always builds a new Framerate. Any range checking of fps is left to Framerate.
        this.framerate = new Framerate(fps);
    }

    /**
     * Установить частоту кадров.
     *
     * @param framerate частота кадров.
     */
    public void setFramerate(Framerate framerate) {
        // Stored as given. Null is not rejected here.
        this.framerate = framerate;
    }

    /**
     * Вернуть интервал ключевых кадров.
     *
     * @return интервал.
     */
    public Integer getKeyFrameInterval() {
        return keyFrameInterval;
    }

    /**
     * Установить интервал ключевых кадров.
     *
     * @param keyFrameInterval интервал ключевых кадров.
     */
    public void setKeyFrameInterval(Integer keyFrameInterval) {
        // Integer, so null is accepted and stored.
        this.keyFrameInterval = keyFrameInterval;
    }

    /**
     * Вернуть размер кадра.
     *
     * @return размер кадра.
     */
    public Dimension getDimensions() {
        // Alias of getSize. Both return the stored Dimension itself.
        return size;
    }

    /**
     * Вернуть размер кадра.
     *
     * @return размер кадра.
     */
    public Dimension getSize() {
        return size;
    }

    /**
     * Установить размер кадра.
     *
     * @param size размер кадра.
     */
    public void setDimensions(Dimension size) {
        // Delegates so an override of setSize covers both setters.
        setSize(size);
    }

    /**
     * Установить размер кадра.
     *
     * @param size размер кадра.
     */
    public void setSize(Dimension size) {
        this.size = size;
    }

    /**
     * Вернуть качество компрессии
     *
     * @return качество компрессии
     */
    public CompressionQuality getCompressionQuality() {
        return compressionQuality;
    }

    /**
     * Установить качество компрессии
     *
     * @param compressionQuality качество компрессии
     */
    public void setCompressionQuality(CompressionQuality compressionQuality) {
        this.compressionQuality = compressionQuality;
    }

    /**
     * Вернуть режим интерполяции изображения
     *
     * @return режим интерполяции изображения
     */
    public InterpolationMode getInterpolationMode() {
        return interpolationMode;
    }

    /**
     * Установить режим интерполяции изображения
     *
     * @param interpolationMode режим интерполяции изображения
     */
    public void setInterpolationMode(InterpolationMode interpolationMode) {
        this.interpolationMode = interpolationMode;
    }

    /**
     * Get a string containing the debug info about the encoding parameters.
     *
     * @return Debug info.
     */
    @Override
    protected StringBuilder getDebugInfo() {
        // Appends to the base builder, for example ",Frame rate=...,Size=null,..." when no size is
        // set.
        final StringBuilder result = super.getDebugInfo();
        result.append(",").append("Frame rate=").append(getFramerate());
        result.append(",").append("Size=").append(getSize());
        result.append(",").append("InterpolationMode=").append(getInterpolationMode());
        result.append(",").append("CompressionQuality=").append(getCompressionQuality());
        result.append(",").append("KeyFrameInterval=").append(getKeyFrameInterval());
        // Appended without a label. Absent audio prints "null".
        result.append(",").append(getAudioEncoding());
        return result;
    }
}
