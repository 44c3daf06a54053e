/*
 * Receives the result of one request: success gets the data, onFieled gets an error code and
 * message.
 */
package com.news.juhe.net;

public interface ResponseCallback<T> {

    void success(T data);

    void onFieled(int code, String message);
}
