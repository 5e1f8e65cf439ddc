package com.teamdev.jxcapture;

import com.teamdev.jxcapture.audio.AudioCodec;
import com.teamdev.jxcapture.audio.AudioSource;
import com.teamdev.jxcapture.video.Desktop;
import com.teamdev.jxcapture.video.Framerate;
import com.teamdev.jxcapture.video.VideoFormat;
import com.teamdev.jxcapture.video.VideoSource;
import com.teamdev.jxdesktop.OS;

import java.awt.Rectangle;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Класс для захвата видео, которое записываетс соответствуюющий файл, присвоенный посредством
 * {@link com.teamdev.jxcapture.EncodingParameters} аргумента для метода {@link #start(EncodingParameters)}
 */
public abstract class VideoCapture extends AbstractCapture {
    /**
     * Computed on the first isAvailable call and kept for the life of the class.
     */
    private static Boolean available = null;
    /**
     * Serializes doStart, doStop and doPause so they never overlap.
     */
    private final Object lock = new Object();
    private EncodingParameters encodingParameters;
    /**
     * Set only after doStart returns normally. If doStart throws, it stays false.
     */
    private boolean started = false;
    private VideoSource videoSource = null;
    private AudioSource audioSource = null;
    /**
     * Null until setFramerate is called.
     */
    private Framerate framerate;

    /**
     * Свойство: Частота кадров
     */
    public static final String PROPERTY_FRAMERATE = "Framerate";
    /**
     * Свойство: Источник видео.
     */
    public static final String PROPERTY_VIDEO_SOURCE = "VideoSource";
    /**
     * Свойство: Источник аудио.
     */
    public static final String PROPERTY_AUDIO_SOURCE = "AudioSource";

    /**
     * Default constructor.
     */
    protected VideoCapture() {
        // Also sets the capture area to the desktop's full size.
        setVideoSource(new Desktop());
    }

    /**
     * Конструктор
     *
     * @param captureArea Прямоугольник видео
     */
    protected VideoCapture(CaptureArea captureArea) {
        this();
        // Applied after this() so it overrides the desktop's full-size area.
        setCaptureArea(captureArea);
    }

    /**
     * Конструктор
     *
     * @param videoSource Видео-источник
     */
    protected VideoCapture(VideoSource videoSource) {
        this();
        // Replaces the default desktop and resets the capture area to the new source's size.
        setVideoSource(videoSource);
    }

    /**
     * При чтении запущен ли процесс поимки видео
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * Get the current encoding parameters.
     *
     * @return Encoding parameters.
     */
    public EncodingParameters getEncodingParameters() {
        return encodingParameters;
    }

    /**
     * Установить параметры кодирования.
     *
     * @param encodingParameters параметры
     */
    public void setEncodingParameters(EncodingParameters encodingParameters) {
        // Parameters cannot change while recording.
        if (started) {
            throw new IllegalStateException("Video capture is already started");
        }

        // On validation failure the previous parameters are kept.
        validate(encodingParameters);
        this.encodingParameters = encodingParameters;
    }

    /**
     * Вернуть частоту кадров
     */
    public Framerate getFramerate() {
        return framerate;
    }

    /**
     * Установить частоту кадров.
     *
     * @param framerate частота кадров
     */
    public void setFramerate(int framerate) {
        setFramerate(new Framerate(framerate));
    }

    /**
     * Установить частоту кадров.
     *
     * @param framerate частота кадров
     */
    public void setFramerate(Framerate framerate) {
        if (framerate == null) {
            throw new NullPointerException("Framerate is null");
        }
        // An equal framerate fires no event.
        if (!framerate.equals(this.framerate)) {
            final Framerate oldValue = this.framerate;
            this.framerate = framerate;

            getPropertyChangeSupport().firePropertyChange(PROPERTY_FRAMERATE, oldValue, this.framerate);
        }
    }

    /**
     * Старт записи видео.
     *
     * @param encodingParameters Параметры кодирования видео
     */
    final public void start(EncodingParameters encodingParameters) {
        // Validated and stored outside the lock. When already started, this throws before doStart.
        setEncodingParameters(encodingParameters);
        synchronized (lock) {
            doStart();
            started = true;
        }
    }

    /**
     * Старт записи видео используя прежние параметры кодирования {@link #getEncodingParameters() }
     */
    final public void start() {
        // Uses whatever getEncodingParameters holds. They are not validated again here.
        synchronized (lock) {
            doStart();
            started = true;
        }
    }

    /**
     * Валидация параметров кодирования видео.
     * @param encodingParameters параметры кодирования видео
     */
    protected void validate(EncodingParameters encodingParameters) {
        if (encodingParameters == null) {
            throw new NullPointerException("Encoding settings are not specified");
        }
        final Codec codec = encodingParameters.getCodec();
        if (codec == null) {
            throw new IllegalArgumentException("Video codec is not specified");
        }
        // The codec must equal one listed by the concrete capture.
        final List<Codec> videoCodecs = getVideoCodecs();
        if (!videoCodecs.contains(codec)) {
            throw new IllegalArgumentException("The specified video codec: " + codec + " is not supported by");
        }
    }

    /**
     * Старт записи видео.
     */
    protected abstract void doStart();

    /**
     * Завершение перехвата видео.
     */
    final public void stop() {
        // Checked before taking the lock.
        if (!started) {
            throw new IllegalStateException("Video capture is not started yet");
        }
        synchronized (lock) {
            doStop();
            // Cleared only after doStop returns normally.
            started = false;
        }
    }

    /**
     * Приостановка записи видео.
     */
    final public void pause() {
        // Pausing leaves started true.
        if (!started) {
            throw new IllegalStateException("Video capture is not started yet");
        }
        synchronized (lock) {
            doPause();
        }
    }

    /**
     * Приостановка записи видео.
     */
    protected abstract void doPause();

    /**
     * Завершение записи видео.
     */
    protected abstract void doStop();

    /**
     * Вернуть формат видео.
     */
    public abstract VideoFormat getVideoFormat();

    /**
     * Вернуть видео кодеки.
     */
    public abstract List<Codec> getVideoCodecs();

    /**
     * Вернуть аудио кодеки.
     */
    public abstract List<AudioCodec> getAudioCodecs();

    /**
     * Создание детекта видео.
     *
     * @param videoFormat формат видео.
     */
    public static VideoCapture create(VideoFormat videoFormat) {
        if (videoFormat == null) {
            throw new NullPointerException("Video format cannot be null");
        }

        final OS os = OS.detect();
        // Captures are tried in the order returned. The first whose getVideoFormat equals the
        // request is returned and the rest are dropped.
        for (VideoCaptureModule module : VideoCaptureModule.getModules(os)) {
            Logger logger = LoggerFactory.getLogger(VideoCapture.class);
            logger.debug("VideoCaptureModule: " + module);
            final VideoCapture videoCapture = module.createCapture();
            if (videoFormat.equals(videoCapture.getVideoFormat())) {
                return videoCapture;
            }
        }

        // No match yields null, not an exception, so callers must check.
        return null;
    }

    /**
     * Get instance of default video capture implementation for the current platform.
     *
     * @return Video capture instance.
     */
    public static VideoCapture create() {
        // Windows defaults to WMV and Mac OS X to MP4. Other platforms throw IllegalStateException
        // here, whereas ImageCapture.create throws RuntimeException.
        final VideoFormat videoFormat;
        final OS os = OS.detect();
        if (os instanceof OS.Windows) {
            videoFormat = VideoFormat.WMV;
        } else if (os instanceof OS.MacOSX) {
            videoFormat = VideoFormat.MP4;
        } else {
            throw new IllegalStateException("Unsupported platform");
        }

        // Can still return null if no capture reports the default format.
        return create(videoFormat);
    }

    /**
     * Get a list of video formats that can be created on the current operating system.
     *
     * @return <List<VideoFormat>>
     */
    public static List<VideoFormat> getAvailableFormats() {
        // Follows the order returned. A format reported twice appears twice.
        final List<VideoFormat> formats = new LinkedList<VideoFormat>();
        for (VideoCaptureModule module : VideoCaptureModule.getModules(OS.detect())) {
            final VideoCapture capture = module.createCapture();
            formats.add(capture.getVideoFormat());
        }
        return formats;
    }

    /**
     * Get the audio source for audio capture.
     *
     * @return Audio source or null if audio capture is not enabled.
     * @see com.teamdev.jxcapture.VideoCapture#setAudioSource(com.teamdev.jxcapture.audio.AudioSource)
     * @see #PROPERTY_AUDIO_SOURCE
     */
    public AudioSource getAudioSource() {
        return audioSource;
    }

    /**
     * Set the audio source for audio capture.
     *
     * @param audioSource Audio source.
     * @see #getAudioSource()
     * @see #PROPERTY_AUDIO_SOURCE
     */
    public void setAudioSource(AudioSource audioSource) {
        // Null turns audio capture off. The event fires even if audio was already null, since
        // PropertyChangeSupport skips only equal non-null values.
        if (audioSource == null) {
            final AudioSource oldValue = this.audioSource;
            this.audioSource = audioSource;
            getPropertyChangeSupport().firePropertyChange(PROPERTY_AUDIO_SOURCE, oldValue, audioSource);
            return;
        }

        // An equal source fires no event.
        if (!audioSource.equals(this.audioSource)) {
            final AudioSource oldValue = this.audioSource;
            this.audioSource = audioSource;
            getPropertyChangeSupport().firePropertyChange(PROPERTY_AUDIO_SOURCE, oldValue, audioSource);
        }
    }

    /**
     * Get the recorded video source.
     *
     * @see #setVideoSource(VideoSource)
     * @see #PROPERTY_VIDEO_SOURCE
     */
    public VideoSource getVideoSource() {
        return videoSource;
    }

    /**
     * Установить источник рекордерного видео.
     *
     * @param videoSource Источник видео .
     * @throws NullPointerException Источник видео равен null
     * @see #getVideoSource
     * @see #PROPERTY_VIDEO_SOURCE
     */
    public void setVideoSource(VideoSource videoSource) {
        // Unlike the audio source, a video source is mandatory.
        if (videoSource == null) {
            throw new NullPointerException("Video source is null");
        }
        if (!videoSource.equals(this.videoSource)) {
            final VideoSource oldValue = this.videoSource;
            this.videoSource = videoSource;

            // Resets the capture area to the source's full size at the origin, discarding any area
            // set earlier.
            final Rectangle rect = new Rectangle(videoSource.getSize());
            setCaptureArea(rect);
            getPropertyChangeSupport().firePropertyChange(PROPERTY_VIDEO_SOURCE, oldValue, videoSource);
        }
    }

    /**
     * Проверяет, доступен ли захват видео. Если каптюр не доступен, то он не применим
     * для данной платформы.
     *
     * @return <code>true</code> если видео-захват доступен
     */
    public static boolean isAvailable() {
        // Only the first call queries the platform. Later calls return the cached answer.
        if (available == null) {
            final List<VideoCaptureModule> videoCaptureModules = VideoCaptureModule.getModules(OS.detect());
            available = !videoCaptureModules.isEmpty();
        }
        return available;
    }
}
