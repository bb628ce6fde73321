/*
 * Decodes compressed audio with a synchronous MediaCodec. Calls must go in this order: create,
 * start, then decode once per frame, and finally release. The listener must be set before decode
 * first drains output.
 */
package ib;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * MediaCodec 音频解码（同步模式）
 */
public class MediaCodecAudioDecoder implements AudioDecoder {
    // 等待空闲输入缓冲的时间（微秒）
    private static final long INPUT_TIMEOUT_US = 10000;

    private MediaCodec codec;
    private DecodeOutputListener listener;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    @Override
    public void create(AudioDecodeConfig config) {
        try {
            codec = MediaCodec.createDecoderByType(config.mimeType);
        } catch (IOException e) {
            // A codec that cannot be created for the mime type comes out as an unchecked
            // IllegalStateException that wraps the IOException.
            throw new IllegalStateException(e);
        }
        MediaFormat format = MediaFormat.createAudioFormat(config.mimeType, config.sampleRate, config.channelCount);
        // csd must be non-null; an empty list adds no csd keys.
        for (int i = 0; i < config.csd.size(); i++) {
            format.setByteBuffer("csd-" + i, ByteBuffer.wrap(config.csd.get(i)));
        }
        codec.configure(format, null, null, 0);
    }

    @Override
    public void setOutputListener(DecodeOutputListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        codec.start();
    }

    /**
     * @param timeMs 帧时间（毫秒）
     * @return 无空闲输入缓冲时返回 false，由调用方重试
     */
    public boolean decode(byte[] data, long timeMs) {
        int index = codec.dequeueInputBuffer(INPUT_TIMEOUT_US);
        if (index < 0) {
            return false;
        }
        ByteBuffer input = codec.getInputBuffer(index);
        // clear resets position and limit; data longer than the buffer's capacity makes put throw
        // BufferOverflowException.
        input.clear();
        input.put(data);
        // The presentation time is in microseconds, so timeMs 40 becomes 40000.
        codec.queueInputBuffer(index, 0, data.length, timeMs * 1000, 0);
        // 取出所有已就绪的输出
        for (int out = codec.dequeueOutputBuffer(info, 0); out != MediaCodec.INFO_TRY_AGAIN_LATER;
             out = codec.dequeueOutputBuffer(info, 0)) {
            // Negative codes other than INFO_TRY_AGAIN_LATER, such as a format change, are skipped
            // and draining continues.
            if (out >= 0) {
                listener.onOutBuffer(codec.getOutputBuffer(out));
                // The buffer goes back to the codec as soon as the listener returns, so the
                // listener must consume it before returning.
                codec.releaseOutputBuffer(out, false);
            }
        }
        return true;
    }

    // 停止并释放解码器
    public void release() {
        codec.stop();
        codec.release();
    }
}
