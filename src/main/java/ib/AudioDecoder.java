package ib;

/**
 * 音频解码器
 */
public interface AudioDecoder {
    // 按配置创建解码器
    void create(AudioDecodeConfig config);

    // 设置解码输出监听
    void setOutputListener(DecodeOutputListener listener);

    // 开始解码
    void start();
}
