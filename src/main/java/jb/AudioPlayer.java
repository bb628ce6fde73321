package jb;

/**
 * 音频播放器
 */
public interface AudioPlayer {
    // 按采样率与声道数创建播放器
    void create(int sampleRate, int channelCount);
}
