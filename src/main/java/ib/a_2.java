package ib;

/**
 * 音频解码器
 */
public interface a_2 {
    // 按配置创建解码器
    void a(b_2 config);

    // 设置解码输出监听
    void g(d_2 listener);

    // 开始解码
    void i();
}
