/*
 * Ad helpers: opening a deep link and reading a WebView's user agent.
 */
package com.news.juhe.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;

public final class VideoAppUtil {

    /**
     * 用 DeepLink 拉起应用，没有应用接收该链接时返回 false
     */
    public static boolean startAppForDeepLink(Context context, String url) {
        // NEW_TASK lets a context that is not an activity start the target app. Only
        // ActivityNotFoundException is turned into false; any other exception propagates to the
        // caller.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            XLog.e("tag", "no app for " + url);
            return false;
        }
    }

    /**
     * Returns the settings' current agent string, which is the default one unless it has been
     * changed.
     */
    public static String getWebViewUserAgent(WebSettings settings) {
        return settings.getUserAgentString();
    }
}
