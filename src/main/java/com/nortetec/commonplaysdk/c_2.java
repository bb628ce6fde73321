package com.nortetec.commonplaysdk;

/**
 * http 请求参数
 */
public class c_2 {
    // 请求内容
    private String body;
    // 访问令牌 MCI-ACCESS-TOKEN
    private String token;
    // 请求地址
    private String url;

    public String a() {
        return body;
    }

    public void a(String body) {
        this.body = body;
    }

    public String b() {
        return token;
    }

    public void b(String url) {
        this.url = url;
    }

    public String c() {
        return url;
    }
}
