package com.news.hotheadlines.framwork.util;

import android.util.Log;

/**
 * 日志相关处理接口
 */
public final class LogUtil {

    /**
     * NewsSupporter日志输出 - Error
     * @param msg 日志内容
     * @param throwable 异常信息
     */
    public static void error(String msg, Throwable throwable) {
        Log.e("NewsSupporter", msg, throwable);
    }
}
