/*
 * Plays an audio stream by pulling encoded frames from a DataSource on a dedicated thread and
 * feeding them to a MediaCodecAudioDecoder, whose output listener writes the decoded buffers to an
 * AudioTrackPlayer. start creates and configures the decoder and player from the source's Format,
 * installs the listener, and starts the decoder before the feeding thread. pause and resume only
 * flip the volatile rendering flag, which gates both feeding the decoder and writing its output.
 * release stops the thread, which releases the decoder, then releases the player. The decoder,
 * player and data-source fields are shared by the caller's thread, the decode thread and the
 * decoder callback.
 */
package com.nortetec.play;

import android.media.AudioTrack;

import com.baidu.armvm.log.SWLog;

import ib.AudioDecodeConfig;
import ib.AudioDecoder;
import ib.DecodeOutputListener;
import ib.MediaCodecAudioDecoder;

import java.nio.ByteBuffer;

import jb.AudioPlayer;
import jb.AudioTrackPlayer;

/**
 * <p>
 *   音频数据接收、解码、播放
 * <p>
 *   其他控制：暂停、继续、释放
 */
public class AudioHandler {
    /**
     * How long the loop sleeps when there is no decoder, in milliseconds.
     */
    private static final long SLEEP_TIME = 30;  // 毫秒

    private int id;

    // 音频数据帧来源，由生产方压入数据帧
    protected DataSource dataSource;

    private MediaCodecAudioDecoder audioDecode;
    // 声音播放
    private AudioTrackPlayer audioPlay;
    private AudioDecodeDataThread audioDecodeDataThread;

    /**
     * Volatile because pause, resume and release write it on the caller's thread while the decode
     * thread and the output callback read it.
     */
    public volatile boolean rendering = false;

    /**
     * 消费数据帧，并做解码、渲染工作
     */
    public class AudioDecodeDataThread extends Thread {
        public AudioDecodeDataThread(String name) {
            super(name);
        }

        /**
         * Volatile so that the write in joinThread is seen by the loop in run.
         */
        private volatile boolean keepAlive = true;

        /**
         * Waits at most 2000 ms for the loop to end, then releases the decoder and clears the
         * field.
         */
        public void joinThread() {
            // Cleared before joining so the loop exits at its next check.
            keepAlive = false;
            try {
                this.join(2000);
            } catch (InterruptedException e) {
            }
            // The decoder is released here, not in release(), so release() depends on this call to
            // free it.
            if (audioDecode != null) {
                try {
                    audioDecode.release();
                    audioDecode = null;
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void run() {

            // Returns without playing if either object has been cleared.
            if (audioDecode == null || audioPlay == null) {
                return;
            }

            if (audioPlay != null) {
                // The player must be initialized before it plays; any other state ends the thread
                // without decoding.
                if (AudioTrack.STATE_INITIALIZED != audioPlay.getState()) {
                    return;
                }
                try {
                    audioPlay.play();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }

            // Two buffers keep frame order: bufferFromQueue holds a frame the decoder refused, and
            // it is retried before any new frame is popped.
            DecoderInputBuffer bufferFromQueue = new DecoderInputBuffer(null);
            DecoderInputBuffer bufferFromDataSource = new DecoderInputBuffer(null);
            while (keepAlive) {
                boolean bDataSupplied;

                // 检查是否有未成功处理的数据包
                if (bufferFromQueue.haveData()) {
                    bufferFromDataSource.copyFrom(bufferFromQueue);
                    bufferFromQueue.reset();
                    bDataSupplied = true;
                } else {
                    // 拿数据
                    int ret = 0;
                    if (dataSource != null) {
                        // A return above 0 means a frame was written into bufferFromDataSource;
                        // with no data source ret stays 0 and nothing is supplied.
                        ret = dataSource.popAudioFrame(bufferFromDataSource, 0);
                    }
                    bDataSupplied = ret > 0;
                }

                boolean bInputAccepted = true;
                // 数据与状态均可用于解码
                boolean bDecodeReady = false;
                if (audioDecode != null) {
                    // When the session is stopped, a popped frame is neither decoded nor queued,
                    // so it is dropped and the loop sleeps 5 ms.
                    if (bDataSupplied && dataSource != null && dataSource.commonStates != null &&
                            !dataSource.commonStates.isStopped()) {
                        bDecodeReady = true;

                        byte[] data = bufferFromDataSource.data;
                        // Frames of one byte or less, and all frames while paused, leave
                        // bInputAccepted true, so they are discarded rather than held for retry.
                        if (data != null && data.length > 1 && rendering) {
                            try {
                                // A false return means the decoder did not take the frame; it is
                                // kept below for the next iteration.
                                bInputAccepted = audioDecode.decode(data, System.currentTimeMillis());
                            } catch (Exception e) {
                                e.printStackTrace();
                                bInputAccepted = true;      // Bad data, poping..
                            }
                        }
                        if (!bInputAccepted) {
                            // Copied so the next iteration retries this same frame before popping
                            // another.
                            bufferFromQueue.copyFrom(bufferFromDataSource);
                        }
                    }
                } else {
                    try {
                        Thread.sleep(SLEEP_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // Sleeps 5 ms only when nothing was decoded or the decoder refused input; after an
                // accepted frame the loop continues at once.
                if (!bDecodeReady || !bInputAccepted) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }    /* AudioDecodeDataThread */

    /**
     * The thread keeps running and popping frames, which are dropped, and decoder output is not
     * written to the player.
     */
    public void pause() {
        rendering = false;
    }

    public void release() {
        if (audioDecodeDataThread != null) {
            // The decode thread is stopped first, so decoding ends before the player is released.
            audioDecodeDataThread.joinThread();
            audioDecodeDataThread = null;
        }
        if (audioPlay != null) {
            audioPlay.release();
            audioPlay = null;
        }

        rendering = false;
        dataSource = null;
    }

    public void resume() {
        rendering = true;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns 0 only when the decode thread was started; it returns -1 for a null source, a null
     * format or an already stopped session.
     */
    public int start(DataSource des) {
        int ret = -1;
        if (des != null) {
            dataSource = des;
            audioDecode = new MediaCodecAudioDecoder();
            audioPlay = new AudioTrackPlayer();

            Format format = des.getAudioFormat();
            if (format != null) {
                // If the session is already stopped, nothing is configured and no thread starts,
                // though decoder and player objects exist.
                if (des.commonStates != null && des.commonStates.isStopped()) {
                    return ret;
                }
                // 音频配置
                AudioDecodeConfig audioCfg = new AudioDecodeConfig(format.sampleMimeType, format.channelCount, format.sampleRate, format.initializationData);
                AudioDecoder audioDecode = this.audioDecode;
                if (audioDecode != null) {
                    audioDecode.create(audioCfg);
                }
                AudioPlayer audioPlayer = this.audioPlay;
                if (audioPlayer != null) {
                    // The player takes the same sample rate and channel count as the decoder
                    // config, so the decoded PCM matches the track.
                    audioPlayer.create(format.sampleRate, format.channelCount);
                }
                AudioDecoder audioDecodeToPlay = this.audioDecode;
                if (audioDecodeToPlay != null) {
                    audioDecodeToPlay.setOutputListener(new DecodeOutputListener() {
                        @Override
                        public void onOutBuffer(ByteBuffer buffer) {
                            // rendering is checked again here, so output that arrives after pause
                            // is not played.
                            if (audioPlay != null && buffer != null && rendering) {
                                try {
                                    // 放入播放循环
                                    audioPlay.write(buffer);
                                } catch (Exception e) {
                                    SWLog.e("audioPlay.writePcmData", e);
                                }
                            }
                        }
                    });
                    // Rendering is turned on only once the output listener is installed.
                    rendering = true;
                }
                AudioDecoder audioDecodeToStart = this.audioDecode;
                if (audioDecodeToStart != null) {
                    // The decoder is started before the thread that feeds it starts.
                    audioDecodeToStart.start();

                    audioDecodeDataThread = new AudioDecodeDataThread("tcpAudioDecode");
                    audioDecodeDataThread.start();
                    ret = 0;
                }
            }
        }

        return ret;
    }
}
