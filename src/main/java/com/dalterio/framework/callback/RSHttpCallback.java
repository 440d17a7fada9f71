/*
 * Receives a response body on success, or an error code and message on failure.
 */
package com.dalterio.framework.callback;

/**
 * http请求回调（主线程回调）
 */
public interface RSHttpCallback {
    void onSuccess(String body);

    void onFail(int code, String msg);
}
