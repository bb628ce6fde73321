package jb;

/**
 * 音频播放器
 */
public interface b_2 {
    // 按采样率与声道数创建播放器
    void a(int sampleRate, int channelCount);
}
