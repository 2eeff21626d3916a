/*
 * Stand-in for the Lelink cast SDK's video encoder core: an H.264 MediaCodec encoder fed through
 * its input surface, and the split of its output into the buffers sent to receivers.
 */
package com.hpplay.sdk.source.mirror;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.hpplay.sdk.source.log.LeLog;

import java.nio.ByteBuffer;

public class MirrorEncoderCore {
    private static final String TAG = "MirrorEncoderCore";
    public MediaCodec codec;
    public Surface inputSurface;
    public MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    public long timeoutUs = 10000;
    public ByteBuffer[] outputBuffers;

    /**
     * Creates and starts the encoder; with a callback it reports its output through it. False when
     * this device has no such encoder.
     */
    public boolean prepare(int width, int height, int bitRate, int frameRate, MediaCodec.Callback callback) {
        release();
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            if (callback != null) codec.setCallback(callback);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = codec.createInputSurface();
            codec.start();
            return true;
        } catch (Exception e) {
            LeLog.error(TAG, e);
            release();
            return false;
        }
    }

    /**
     * Puts a 16-byte header (size, flags, presentation time) in out[0] and a copy of the frame in
     * out[1]. Returns the frame size, -10000 for no buffer, -10001 for an empty or codec-config
     * buffer (those travel through processOutputFormat).
     */
    public int processOutputBuffer(ByteBuffer[] out, ByteBuffer buffer, int index, MediaCodec.BufferInfo info) {
        if (buffer == null || index < 0) return -10000;
        if (info.size <= 0 || (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) return -10001;
        ByteBuffer frame = buffer.duplicate();
        frame.limit(info.offset + info.size);
        frame.position(info.offset);
        ByteBuffer header = ByteBuffer.allocate(16);
        header.putInt(info.size).putInt(info.flags).putLong(info.presentationTimeUs);
        header.flip();
        out[0] = header;
        out[1] = ByteBuffer.allocate(info.size);
        out[1].put(frame);
        out[1].flip();
        return info.size;
    }

    /**
     * The stream's parameter sets (SPS in out[0], PPS in out[1]).
     */
    public void processOutputFormat(ByteBuffer[] out, MediaFormat format) {
        out[0] = format.getByteBuffer("csd-0");
        out[1] = format.getByteBuffer("csd-1");
    }

    public void releaseOutputBuffer(MediaCodec codec, int index) {
        codec.releaseOutputBuffer(index, false);
    }

    public void release() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException e) {
                LeLog.error(TAG, e);
            }
            codec.release();
            codec = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }
}
