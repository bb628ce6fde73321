/*
 * Wraps one frame by reference: copyFrom shares the other buffer's array, reset drops it, and
 * haveData is false for null or zero-length data.
 */
package com.nortetec.play;

/**
 * 待解码的数据帧
 */
public class DecoderInputBuffer {
    public byte[] data;

    public DecoderInputBuffer(byte[] data) {
        this.data = data;
    }

    public boolean haveData() {
        return data != null && data.length > 0;
    }

    public void copyFrom(DecoderInputBuffer other) {
        data = other.data;
    }

    public void reset() {
        data = null;
    }
}
