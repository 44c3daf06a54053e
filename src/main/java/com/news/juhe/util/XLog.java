/*
 * Passes verbose and error messages unchanged to android.util.Log under the caller's tag.
 */
package com.news.juhe.util;

import android.util.Log;

public final class XLog {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
