/*
 * Holds the body, access token and url of one http request in plain mutable fields; nothing is
 * checked here, so an unset value stays null.
 */
package com.nortetec.commonplaysdk;

/**
 * http 请求参数
 */
public class RequestParam {
    // 请求内容
    private String body;
    // 访问令牌 MCI-ACCESS-TOKEN
    private String token;
    // 请求地址
    private String url;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getToken() {
        return token;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
