/*
 * Builds a new Gson on each call that reads and writes ApiResult through ApiResultAdapter.
 */
package com.news.juhe.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class ApiGsonBuilder {

    public static Gson create() {
        return new GsonBuilder().registerTypeAdapter(ApiResult.class, new ApiResultAdapter()).create();
    }
}
