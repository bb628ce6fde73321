/*
 * Accepts a url only if java.net.URL parses it, its protocol is http or https, and its host is
 * non-empty; empty or unparsable input gives false.
 */
package com.nortetec.base.http;

import android.text.TextUtils;

import java.net.URL;

/**
 * url 合法性检查
 */
public class SSRFCheckUtil {
    /**
     * @return 仅 http、https 且带主机名的 url 返回 true
     */
    public static boolean checkValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            URL u = new URL(url);
            String protocol = u.getProtocol();
            return ("http".equals(protocol) || "https".equals(protocol)) && !TextUtils.isEmpty(u.getHost());
        } catch (Exception e) {
            return false;
        }
    }
}
