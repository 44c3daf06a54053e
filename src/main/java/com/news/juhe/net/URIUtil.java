/*
 * Builds encoded query strings and appends them to URLs.
 */
package com.news.juhe.net;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class URIUtil {

    /**
     * 参数转为 key=value&key=value，键和值都做 URL 编码
     */
    public static String map2String(HashMap<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                // Values go through String.valueOf, so a null value becomes "null". The order
                // follows HashMap iteration, not insertion order. Example: {"ad_id": "ad-1"} gives
                // ad_id=ad-1.
                builder.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(String.valueOf(entry.getValue())));
            }
        }
        return builder.toString();
    }

    public static String paddingURI(String url, String query) {
        // A null or empty query leaves the URL as it is. Otherwise "?" is added, so url must not
        // already contain a query.
        return TextUtils.isEmpty(query) ? url : url + "?" + query;
    }
}
