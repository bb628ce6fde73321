/*
 * Immutable decoder settings: mime type, channel count, sample rate and a csd list whose entry at
 * index i becomes key csd-i in MediaCodecAudioDecoder.create.
 */
package ib;

import java.util.List;

/**
 * 音频解码配置
 */
public class AudioDecodeConfig {
    public final String mimeType;
    public final int channelCount;
    public final int sampleRate;
    // 编解码器特定数据，依次作为 csd-0、csd-1…
    public final List<byte[]> csd;

    public AudioDecodeConfig(String mimeType, int channelCount, int sampleRate, List<byte[]> csd) {
        this.mimeType = mimeType;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.csd = csd;
    }
}
