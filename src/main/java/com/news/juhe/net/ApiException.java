/*
 * Exception whose message and code both come from the wrapped ApiResult; getCode reads the
 * result's code on each call.
 */
package com.news.juhe.net;

/**
 * 接口请求失败，带着后台（或本地）生成的 ApiResult
 */
public class ApiException extends Exception {
    private final ApiResult apiResult;

    public ApiException(ApiResult apiResult) {
        super(apiResult.getMsg());
        this.apiResult = apiResult;
    }

    public int getCode() {
        return apiResult.getCode();
    }
}
