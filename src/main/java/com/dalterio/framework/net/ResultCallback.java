/*
 * Result contract for API calls, separating parsed responses from failures that carry a code and
 * message.
 */
package com.dalterio.framework.net;

/**
 * 接口请求回调（主线程回调），onSuccess 在响应可解析时调用（包括 code != 200）
 */
public interface ResultCallback {
    void onSuccess(ApiResponse response);

    void onFailure(int code, String msg);
}
