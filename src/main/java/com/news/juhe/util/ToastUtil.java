/*
 * Shows a short toast through a shared instance that holds no state; the context is passed on each
 * call and not kept.
 */
package com.news.juhe.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {
    private static final ToastUtil instance = new ToastUtil();

    public static ToastUtil getInstance() {
        return instance;
    }

    public void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
