/*
 * Keeps the application context passed to init and sends each intent as a broadcast limited to
 * this package. init must run before sendIntent, which AppLoader.load does; before that, context
 * is still null.
 */
package com.news.hotheadlines.framwork;

import android.content.Context;
import android.content.Intent;

/**
 * 壳给插件的应答：以应用内广播发出，由插件注册的接收者收到
 */
public final class ShellBroad {
    private static final ShellBroad instance = new ShellBroad();
    private Context context;

    public static ShellBroad getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void sendIntent(Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
