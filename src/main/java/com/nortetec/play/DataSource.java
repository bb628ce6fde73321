/*
 * Hands audio frames from a producer thread to a consumer through an unbounded blocking queue,
 * next to the stream format and the shared session states.
 */
package com.nortetec.play;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 音频数据帧队列：生产方压入，AudioHandler 取出
 */
public class DataSource {
    private final Format audioFormat;
    private final LinkedBlockingQueue<byte[]> audioFrames = new LinkedBlockingQueue<>();
    public CommonStates commonStates = new CommonStates();

    public DataSource(Format audioFormat) {
        this.audioFormat = audioFormat;
    }

    public Format getAudioFormat() {
        return audioFormat;
    }

    public void pushAudioFrame(byte[] frame) {
        // offer on an unbounded LinkedBlockingQueue never blocks; a null frame throws
        // NullPointerException.
        audioFrames.offer(frame);
    }

    /**
     * @param timeoutMs 最长等待时间（毫秒），0 表示不等待
     * @return 取出的帧长度，无数据时返回 0
     */
    public int popAudioFrame(DecoderInputBuffer buffer, int timeoutMs) {
        byte[] frame;
        try {
            // With timeoutMs 0 poll returns at once; with 20 it waits up to 20 ms for a frame.
            frame = audioFrames.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return 0;
        }
        if (frame == null) {
            return 0;
        }
        // The buffer keeps the queued array itself, not a copy; a zero-length frame returns 0, the
        // same as an empty queue.
        buffer.data = frame;
        return frame.length;
    }
}
