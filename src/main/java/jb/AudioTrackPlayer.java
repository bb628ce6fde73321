/*
 * Plays 16-bit PCM through a streaming AudioTrack sized to the platform's minimum buffer; create
 * must run before getState, play or write.
 */
package jb;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.ByteBuffer;

/**
 * AudioTrack 播放 16 位 PCM（流模式）
 */
public class AudioTrackPlayer implements AudioPlayer {
    private AudioTrack track;

    @Override
    public void create(int sampleRate, int channelCount) {
        // Only 1 maps to mono; any other count, 6 for example, is played as stereo.
        int channelConfig = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
    }

    // 播放器状态，1 (STATE_INITIALIZED) 为可用
    public int getState() {
        return track.getState();
    }

    public void play() {
        track.play();
    }

    // 写入 PCM
    public void write(ByteBuffer pcm) {
        // Blocks until all remaining bytes are queued, and advances the buffer's position by the
        // number written.
        track.write(pcm, pcm.remaining(), AudioTrack.WRITE_BLOCKING);
    }

    // 停止并释放；未创建时无需处理
    public void release() {
        if (track != null) {
            track.stop();
            track.release();
        }
    }
}
