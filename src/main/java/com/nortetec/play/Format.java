/*
 * Describes an audio stream by mime type, channel count, sample rate and codec initialization
 * data; every field is final and set once by the constructor.
 */
package com.nortetec.play;

import java.util.List;

/**
 * 音频流格式
 */
public class Format {
    public final String sampleMimeType;
    public final int channelCount;
    public final int sampleRate;
    // 编解码器特定数据 csd-0、csd-1…，可为空列表
    public final List<byte[]> initializationData;

    public Format(String sampleMimeType, int channelCount, int sampleRate, List<byte[]> initializationData) {
        this.sampleMimeType = sampleMimeType;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.initializationData = initializationData;
    }
}
