/*
 * Holds a session stop flag; volatile makes a value set on one thread visible to another thread
 * that polls isStopped.
 */
package com.nortetec.play;

/**
 * 播放会话公共状态，由生产方设置
 */
public class CommonStates {
    // 播放会话是否已停止
    private volatile boolean stopped;

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }
}
