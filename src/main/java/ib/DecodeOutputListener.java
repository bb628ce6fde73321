package ib;

import java.nio.ByteBuffer;

/**
 * 解码输出监听
 */
public interface DecodeOutputListener {
    // 解码后的 PCM 数据
    void onOutBuffer(ByteBuffer buffer);
}
