/*
 * Sends JSON POST requests over HttpURLConnection, either synchronously through request or on a
 * background RequestThread that hands the outcome to an OnResponseListener unless cancel was
 * called first. request returns null when the parameters are null or the URL fails the SSRF check.
 * Otherwise it returns a Result: 0 for HTTP 200, any other status code as is with the error body,
 * or ERROR_EXCEPTION with the exception text. saasConnectRequest builds a RequestParam from a URL
 * and body, then starts the thread for the caller.
 */
package com.nortetec.commonplaysdk;

import android.text.TextUtils;

import com.baidu.armvm.log.SWLog;
import com.nortetec.base.http.SSRFCheckUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * http访问封装
 */
public class SWHttp {
    private static final String TAG = "SWHttp";

    /**
     * Called on the request thread, not the caller's thread; responseCode follows the
     * Result.result convention, so 0 means HTTP 200.
     */
    public interface OnResponseListener {
        void onResponse(int responseCode, String content);
    }

    // 访问失败的错误码：异常
    public final static int ERROR_EXCEPTION = -100;

    /**
     * http请求执行体
     */
    public static class RequestThread extends Thread {
        // 构造函数
        public RequestThread(RequestParam urlsign, int stimeout, OnResponseListener l) {
            // The thread is not started here; the caller must call start(), as saasConnectRequest
            // does.
            this.urlSign = urlsign;
            this.isCancel = false;
            this.listener = l;
            this.timeout = stimeout;
        }

        // 标识请求取消
        public void cancel() {
            // Shares the lock with run's delivery block, so once cancel returns the listener
            // either has already been called or will not be called.
            synchronized (lock) {
                isCancel = true;
            }
        }

        @Override
        public void run() {
            // The request runs outside the lock, so cancel never waits on the network; cancelling
            // does not stop the connection, it only suppresses the callback.
            Result r = request(urlSign, timeout);
            synchronized (lock) {
                if (!isCancel) { // 未被cancel
                    // A null result, from null parameters or a rejected URL, produces no callback,
                    // so the listener never hears about that case.
                    if (r != null && listener != null) {
                        listener.onResponse(r.result, r.content);
                    }
                }
            }
        }

        // 根据任务来源 urlsign 执行任务
        private final RequestParam urlSign;
        // 任务结果监听
        private final OnResponseListener listener;
        // 请求超时 单位（毫秒）
        private final int timeout;
        // 是否取消网络访问
        private boolean isCancel;
        // 同步锁
        private final byte[] lock = new byte[0];
    }

    /**
     * @param urlSign 构造好请求参数
     * @return 同步请求结果
     */
    public static Result request(RequestParam urlSign, int timeout) {
        // 参数为空或 url 不合法的时候直接返回 null
        if (urlSign == null || !SSRFCheckUtil.checkValidUrl(urlSign.getUrl())) {
            // Callers must tell this null apart from a Result, which is always non-null once the
            // URL passes the check.
            return null;
        }
        // Starts as code 0 with empty content; every branch below overwrites both fields.
        Result result = new Result();

        try {
            // 配置连接
            URL url = new URL(urlSign.getUrl());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // A 3xx status is reported as its own code instead of being followed to another host.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setRequestMethod("POST");
            // The same millisecond value bounds both connecting and each read, separately; 0 means
            // no timeout for HttpURLConnection.
            urlConnection.setReadTimeout(timeout);
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Charset", "UTF-8");

            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The token header is sent only when the token is non-empty.
            if (!TextUtils.isEmpty(urlSign.getToken())) {
                urlConnection.setRequestProperty("MCI-ACCESS-TOKEN", urlSign.getToken());
            }
            urlConnection.setRequestProperty("accept", "application/json");

            // 检测参数 body
            String body = urlSign.getBody();
            // A null, empty or whitespace-only body writes nothing and sets no Content-Length.
            if (body != null && !"".equals(body.trim())) {
                byte[] bytes = body.getBytes();
                // Content-Length is the encoded byte count, which exceeds the character count for
                // non-ASCII text.
                urlConnection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
                OutputStream os = urlConnection.getOutputStream();
                os.write(bytes);
                os.flush();
                os.close();
            }

            // 检查
            int statusCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == statusCode) {
                // HTTP 200 is mapped to 0, so 200 itself never appears in the result; other 2xx
                // codes such as 201 pass through unchanged.
                result.result = 0;
                result.content = responseToString(urlConnection.getInputStream());
            } else {
                result.result = statusCode;
                result.content = responseToString(urlConnection.getErrorStream());
            }

        } catch (Exception exce) {
            // Covers a malformed URL, timeouts, write failures and read errors rethrown by
            // responseToString, so all of them yield -100.
            exce.printStackTrace();
            result.result = ERROR_EXCEPTION;
            result.content = exce.toString();
            SWLog.e(TAG, "request, failed:(" + result.result + "), " + result.content);
        }

        return result;
    }

    /**
     * @return 线程体结果
     */
    public static RequestThread saasConnectRequest(String urlSign, String body, int timeout,
                                                   OnResponseListener respListener) {

        // Without a listener nothing is sent and no thread is created.
        if (respListener == null) {
            return null;
        }

        // Only the URL and body are set on the parameters.
        RequestParam requestParam = new RequestParam();
        requestParam.setUrl(urlSign);
        requestParam.setBody(body);
        // 创建请求线程
        RequestThread thread = new RequestThread(requestParam, timeout,
                respListener);
        thread.start();
        return thread;
    }

    /**
     * 请求结果
     */
    public static class Result {
        // 请求结果代码
        public int result = 0;
        // 请求结果内容
        public String content = "";
    }

    /**
     * http 应答内容 解析
     */
    private static String responseToString(InputStream inputStream) throws IOException {
        // A 3xx or a 2xx other than 200 has no error stream: its content is empty.
        if (inputStream == null) {
            return "";
        }
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            // readLine drops line terminators, so a body "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Each close has its own try, so a failure closing one layer does not skip closing the
            // next.
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                inputStreamReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A read error is thrown on, so request reports ERROR_EXCEPTION, not partial content.
        return sb.toString();
    }
}
