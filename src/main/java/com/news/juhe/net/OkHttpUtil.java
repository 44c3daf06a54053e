/*
 * Returns a new, empty OkHttp request builder; the caller sets the URL, headers and method.
 */
package com.news.juhe.net;

import okhttp3.Request;

public final class OkHttpUtil {

    public static Request.Builder createDefaultRequest() {
        return new Request.Builder();
    }
}
