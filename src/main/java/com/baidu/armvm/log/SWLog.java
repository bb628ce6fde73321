/*
 * Forwards error logs to android.util.Log; the Throwable overload uses its toString as the message
 * and appends the stack trace.
 */
package com.baidu.armvm.log;

import android.util.Log;

/**
 * 日志输出
 */
public class SWLog {
    // 错误日志
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    // 异常日志，带调用栈
    public static void e(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
