/*
 * Copies a plug-in dex from the app's assets into private storage, builds the class loader that
 * reflective calls use to reach plug-in classes, and readies the broadcast channel back to the
 * plug-in. load must run before createInstance or invokeMethod, because those go through
 * ReflectUtil, whose classLoader field load sets. The singleton's recycleState tells whether the
 * current process has done this load. It starts at -1 and becomes 0 only at the end of load, so a
 * fresh process reports -1. The other static helpers wrap logging, app restart and bitmap
 * compression.
 */
package com.news.hotheadlines;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.news.hotheadlines.framwork.ShellBroad;
import com.news.hotheadlines.framwork.util.FileUtils;
import com.news.hotheadlines.framwork.util.LogUtil;
import com.news.hotheadlines.framwork.util.ReflectUtil;
import com.qtoutiao.newsapp.R;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * 插件加载：把插件从 assets 拷贝到私有目录，并为它建立类加载器
 */
public final class AppLoader {
    /**
     * Created lazily in getInstance. If it is cleared, as a test does by reflection, the next
     * getInstance starts over with recycleState -1.
     */
    private static AppLoader instance;
    // -1: 本进程还没有加载插件（新进程，或被系统回收后重建）
    private int recycleState = -1;

    public static synchronized AppLoader getInstance() {
        if (instance == null) {
            instance = new AppLoader();
        }
        return instance;
    }

    public int getRecycleState() {
        return recycleState;
    }

    public void load(Context context) {
        Context appContext = context.getApplicationContext();
        String asset = appContext.getString(R.string.plugin_asset);
        File plugin = new File(appContext.getFilesDir(), asset);
        // Removes the copy from any earlier load, so the asset is written again on every load.
        plugin.delete();
        FileUtils.copyAssets(appContext, asset, plugin.getPath());
        // 新版本系统只加载只读的 dex 文件
        plugin.setReadOnly();
        // Optimized output goes to the private "dex" directory. The app's own loader is the
        // parent, so classes the host already has are found there first.
        ReflectUtil.classLoader = new DexClassLoader(plugin.getPath(),
                appContext.getDir("dex", Context.MODE_PRIVATE).getPath(), null, appContext.getClassLoader());
        ShellBroad.getInstance().init(appContext);
        // Set last, so an exception in any earlier step leaves the state at -1.
        recycleState = 0;
    }

    /**
     * 从启动页重新启动应用
     */
    public static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // CLEAR_TASK together with NEW_TASK drops the activities of the current task, so the
        // launch screen starts in a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static Object createInstance(String clazzName, Class<?>[] paramTypes, Object[] params) throws Exception {
        return ReflectUtil.newInstance2(clazzName, paramTypes, params);
    }

    public static Object invokeMethod(Object instance, String methodName, Class<?>[] paramTypes, Object[] params) throws Exception {
        return ReflectUtil.invokeMethod(instance, methodName, paramTypes, params);
    }

    public static void logInfo(String msg) {
        Log.i("NewsSupporter", msg);
    }

    public static void logException(String msg, Throwable throwable) {
        LogUtil.error(msg, throwable);
    }

    public static byte[] compressBitmap(Bitmap bitmap, boolean recycle) {
        // bitmapToBytes 会回收传入的图片，不回收时交给它一份拷贝
        return FileUtils.bitmapToBytes(recycle ? bitmap : bitmap.copy(bitmap.getConfig(), false));
    }
}
