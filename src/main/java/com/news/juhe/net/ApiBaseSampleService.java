/*
 * Builds requests from a URL plus a parameter map and tags them with the caller's class. It runs
 * them synchronously on one lazily created shared OkHttpClient and returns the response body as a
 * string. Socket timeouts and socket errors become an ApiException with codes from ApiResult, and
 * other I/O errors are rethrown. Non-2xx responses become an ApiException carrying the HTTP
 * status, and execute blocks until the response arrives.
 */
package com.news.juhe.net;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.news.juhe.util.XLog;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApiBaseSampleService {

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");
    protected Context mAppContext;
    // 用作 request 的 tag
    protected Class tag;
    private static final String TAG = "tag";

    /**
     * @param tag 用作 request 的 tag
     */
    public ApiBaseSampleService(Context appContext, Class tag) {
        // Keeps the application context rather than the one passed in, so a short-lived Context is
        // not held by the service.
        this.mAppContext = appContext.getApplicationContext();
        this.tag = tag;
    }

    /**
     * 通用 get 请求
     */
    protected String get(String apiUrl, HashMap<String, String> headers, HashMap<String, Object> params) throws ApiException, IOException {
        Request.Builder builder =
                OkHttpUtil.createDefaultRequest()
                        .url(URIUtil.paddingURI(apiUrl, URIUtil.map2String(params)))
                        .get();
        // Headers are optional, and a null or empty map adds none; header() replaces any earlier
        // value with the same name.
        if (headers != null && headers.size() > 0) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                builder.header(key, value);
            }
        }
        // The tag marks each request with the owning class, so the requests can be identified on
        // the client later.
        builder.tag(tag);
        Request request = builder.build();
        XLog.e(TAG, "request : " + request.toString());
        return execute(request);

    }

    /**
     * 通用 post 请求
     */
    protected String post(String apiUrl, String json, HashMap<String, String> headers, HashMap<String, Object> params) throws ApiException, IOException {

        Request.Builder builder =
                OkHttpUtil.createDefaultRequest()
                        .url(URIUtil.paddingURI(apiUrl, URIUtil.map2String(params)));

        builder.tag(tag);
        Request request = builder.build();
        return execute(request);

    }


    private String execute(Request request) throws ApiException, IOException {
        Response response = null;
        try {
            // Blocks the calling thread until a response arrives or one of the shared client's
            // timeouts expires.
            response = getOkHttpClient(mAppContext).newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();

            // A timeout maps to code 1004 and other socket failures to 1005, each keeping the
            // exception message; any other IOException is rethrown unchanged.
            if (e instanceof SocketTimeoutException) {
                throw new ApiException(ApiResult.createSocketTimeoutExceptionResult(e.getMessage()));
            } else if (e instanceof SocketException) {
                throw new ApiException(ApiResult.createSocketErrorExceptionResult(e.getMessage()));
            }
            throw e;
        }
        if (response.isSuccessful()) {
            String result = null;
            try {
                // string() reads the whole body into memory and closes it, so this path needs no
                // explicit close.
                result = response.body().string();
                // 还原编码后的 ":" 和 "/"
                result = result.replace("%3A",":").replaceAll("%2F","/");

                XLog.e(TAG,  "response:" + response.toString());
                XLog.e(TAG, "response body:" + result);
                return result;
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                throw new ApiException(ApiResult.createJsonExceptionResult());
            }
        } else {
            // Any non-2xx status becomes an ApiResult with the HTTP code and reason phrase and no
            // data; the response is closed before throwing so its connection is released.
            ApiResult apiResult = new ApiResult(response.code(), response.message(), null);
            response.close();

            throw new ApiException(apiResult);
        }

    }

    /**
     * Static, so every service instance and subclass reuses one client and its connection pool.
     */
    private static volatile OkHttpClient mOkHttpClient;
    private static final long CONNECT_TIMEOUT = 10; // 连接超时时间
    private static final long READ_TIMEOUT = 10; // 读取超时时间
    private static final long WRITE_TIMEOUT = 10; // 写超时时间

    /**
     * Double-checked locking on the class builds the client only once; the context argument is not
     * read.
     */
    public OkHttpClient getOkHttpClient(Context context) {
        if (mOkHttpClient == null) {
            synchronized (ApiBaseSampleService.class) {
                if (mOkHttpClient == null) {
                    mOkHttpClient = new OkHttpClient.Builder()
                            // 设置连接超时时间
                            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                            // 设置写入数据超时时间
                            .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                            // 设置读取数据超时时间
                            .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                            // 请求失败重连
                            .retryOnConnectionFailure(true)
                            .build();
                }
            }
        }
        return mOkHttpClient;
    }
}
