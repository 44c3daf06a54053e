/*
 * Keeps one shared OkHttpClient with 30-second connect, read and write timeouts, and sends GET
 * requests through it, either asynchronously to the caller's OkHttp Callback or synchronously with
 * the response discarded. getInstance lazily creates the single instance, and each public method
 * hands its request to doAsync or doSync.
 */
package com.news.juhe.download;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {




    private OkHttpClient mOkHttpClient;
    private static final long CONNECT_TIMEOUT = 30; // 连接超时时间
    private static final long READ_TIMEOUT = 30; // 读取超时时间
    private static final long WRITE_TIMEOUT = 30; // 写超时时间
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile HttpUtils mInstance;

    public void downloadFileByRange(String url, long rangePosition, Callback callback){
        // Asks for bytes from rangePosition to the end: for example, 1024 sends "bytes=1024-".
        Request req = new Request.Builder().header("RANGE", "bytes=" + rangePosition + "-").url(url).build();
        doAsync(req,callback);
    }

    /**
     * A plain GET; the callback has to read the length from the response itself.
     */
    public void getContentLength(String url, Callback callback){
        Request req = new Request.Builder().url(url).build();
        doAsync(req,callback);
    }

    public void doGetSync(String url) throws IOException {
        Request req = new Request.Builder().url(url).build();
        // Closing at once releases the connection, so only an IOException reaches the caller.
        doSync(req).close();
    }

    private void doAsync(Request req, Callback callback) {
        mOkHttpClient.newCall(req).enqueue(callback);
    }

    private Response doSync(Request req) throws IOException {
        return mOkHttpClient.newCall(req).execute();
    }

    /**
     * 获取HttpUtils实例
     *
     * @return HttpUtils
     */
    public static HttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (HttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new HttpUtils();
                }
            }
        }
        return mInstance;
    }

    private HttpUtils() {
        // 初始化OkHttpClient
        mOkHttpClient = new OkHttpClient.Builder()
                // 设置连接超时时间
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                // 设置写入数据超时时间
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                // 设置读取数据超时时间
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

}
