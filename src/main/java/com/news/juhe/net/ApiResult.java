/*
 * Holds a status code, a message and a raw JSON data string. Instances are parsed from JSON
 * through ApiGsonBuilder or built by the factory methods, which give local failures the fixed
 * codes 1003, 1004 and 1005. ApiBaseSampleService wraps these results in ApiException.
 */
package com.news.juhe.net;

import java.io.Serializable;

public class ApiResult implements Serializable {
   
    /**
     * Stays -1 unless a code is set or parsed.
     */
    private int code = -1;
    
    private String message;
    
    /**
     * Holds the data payload; the constructor, getData, setData and toString's "data" label all
     * use this field.
     */
    private String ads;
    
    private String version;
    public ApiResult() {
        super();
    }

    public ApiResult(Integer code, String msg, String data) {
        this.code = code;
        this.message = msg;
        this.ads= data;
    }

    /**
     * 后台接口返回值 code
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * 后台接口返回值 msg
     */
    public String getMsg() {
        // A missing message is replaced with "system error" and stored, so toString shows it from
        // then on.
        if (message == null) {
            setMsg("system error");
        }
        return message;
    }

    public void setMsg(String msg) {
        this.message = msg;
    }

    public String getData() {
        if (ads == null) {
            // Missing data defaults to the empty JSON object "{}", which is also stored.
            setData("{}");
        }
        return ads;
    }

    public void setData(String data) {
        this.ads = data;
    }

    public static ApiResult fromJson(String jsonString) {
        return ApiGsonBuilder.create().fromJson(jsonString, ApiResult.class);
    }

    @Override
    public String toString() {
        return "{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data='" + ads + '\'' +
                '}';
    }

    public static ApiResult createJsonExceptionResult() {
        ApiResult result = new ApiResult();
        result.setCode(1003);
        result.setMsg("JsonSyntaxException !");
        return result;
    }

    public static ApiResult createSocketTimeoutExceptionResult(String message) {
        ApiResult result = new ApiResult();
        result.setCode(1004);
        result.setMsg(message);
        return result;
    }

    public static ApiResult createSocketErrorExceptionResult(String message) {
        ApiResult result = new ApiResult();
        result.setCode(1005);
        result.setMsg(message);
        return result;
    }
}
