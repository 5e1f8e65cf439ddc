package com.teamdev.jxcapture.video.linux;

import com.teamdev.jxcapture.EncodingParameters;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.scale.AWTUtil;
import org.jcodec.scale.ColorUtil;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes frames into an H.264 MP4 file. Each frame is placed in the slot of the framerate its
 * elapsed time falls into and lasts until the next frame's slot: a slow capture repeats frames,
 * a fast one drops those that share a slot.
 */
final class FrameWriter {
    private final SeekableByteChannel channel;
    private final MP4Muxer muxer;
    private final H264Encoder encoder = H264Encoder.createH264Encoder();
    private final int fps;
    private MuxerTrack track;
    private Picture picture;
    private ByteBuffer buffer;
    /** The frame waiting for the next slot, already at the video size. */
    private BufferedImage pending;
    private long pendingSlot;
    private long frameNumber;

    FrameWriter(EncodingParameters parameters) throws IOException {
        fps = parameters.getFramerate().getValue();
        channel = NIOUtils.writableChannel(parameters.getOutputFile());
        muxer = MP4Muxer.createMP4MuxerToChannel(channel);
    }

    /**
     * The first frame sets the video size, rounded down to even numbers as H.264 4:2:0 needs;
     * later frames of another size are scaled to it.
     */
    void writeFrame(BufferedImage frame, long elapsedMillis) throws IOException {
        if (picture == null) {
            final int width = frame.getWidth() & ~1;
            final int height = frame.getHeight() & ~1;
            picture = Picture.create(width, height, encoder.getSupportedColorSpaces()[0]);
            buffer = ByteBuffer.allocate(encoder.estimateBufferSize(picture));
            track = muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), ColorSpace.YUV420J));
        }
        final long slot = elapsedMillis * fps / 1000;
        if (pending != null && slot > pendingSlot) {
            encode(slot - pendingSlot);
        }
        if (pending == null || slot > pendingSlot) {
            pendingSlot = slot;
        }
        pending = new BufferedImage(picture.getWidth(), picture.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
        final Graphics2D g = pending.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(frame, 0, 0, picture.getWidth(), picture.getHeight(), null);
        g.dispose();
    }

    private void encode(long duration) throws IOException {
        ColorUtil.getTransform(ColorSpace.RGB, picture.getColor()).transform(AWTUtil.fromBufferedImageRGB(pending), picture);
        buffer.clear();
        final VideoEncoder.EncodedFrame encoded = encoder.encodeFrame(picture, buffer);
        track.addFrame(Packet.createPacket(encoded.getData(), pendingSlot, fps, duration, frameNumber++,
                encoded.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
        pending = null;
    }

    /**
     * Writes the last frame until the given elapsed time, for one slot at least, and completes the file.
     */
    void close(long elapsedMillis) throws IOException {
        try {
            if (pending != null) {
                encode(Math.max(1, elapsedMillis * fps / 1000 - pendingSlot));
            }
            if (track != null) {
                muxer.finish();
            }
        } finally {
            channel.close();
        }
    }
}
