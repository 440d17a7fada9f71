/*
 * Sends form-style HTTP requests through the shared OpenHttpUtils client, taking either a
 * pre-encoded parameter string or a map. Every RSHttpCallback is wrapped, so a null callback is
 * simply ignored and failures arrive as a code and a message. The request overload that takes a
 * ResultCallback parses the body into an ApiResponse before reporting.
 */
package com.dalterio.framework.http;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.ResultCallback;
import com.dalterio.open.main.OpenHttpUtils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * HTTP 请求（OkHttp），回调在主线程
 */
public class HttpRequest {

    private static final MediaType FORM = MediaType.get("application/x-www-form-urlencoded; charset=utf-8");

    /**
     * GET：url + "?" + 已编码的参数串
     */
    public static void get(String url, String encodedParams, RSHttpCallback callback) {
        String full = url;
        // Uses & when the url already has a query; for example, api?x=1 plus a=b gives
        // api?x=1&a=b. Null or empty params leave the url unchanged.
        if (encodedParams != null && !encodedParams.isEmpty()) {
            full = url + (url.contains("?") ? "&" : "?") + encodedParams;
        }
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed or non-http(s)
            // url. That is reported as code -1 synchronously on the caller's thread, without going
            // through the client.
            request = new Request.Builder().url(full).get().build();
        } catch (IllegalArgumentException e) {
            wrap(callback).onFail(-1, "bad url: " + url);
            return;
        }
        OpenHttpUtils.getInstance().enqueue(request, wrap(callback));
    }

    /**
     * POST：请求体为已编码的表单串
     */
    public static void post(String url, String encodedParams, RSHttpCallback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url)
                    .post(RequestBody.create(encodedParams == null ? "" : encodedParams, FORM)).build();
        } catch (IllegalArgumentException e) {
            wrap(callback).onFail(-1, "bad url: " + url);
            return;
        }
        OpenHttpUtils.getInstance().enqueue(request, wrap(callback));
    }

    /**
     * GET：参数拼接到查询串
     */
    public static void get(String url, HashMap<String, String> params, RSHttpCallback callback) {
        OpenHttpUtils.getInstance().get(url, params, wrap(callback));
    }

    /**
     * POST 表单
     */
    public static void post(String url, HashMap<String, String> params, RSHttpCallback callback) {
        OpenHttpUtils.getInstance().post(url, params, wrap(callback));
    }

    /**
     * POST 表单，回调原始响应
     */
    public static void request(String url, HashMap<String, String> params, RSHttpCallback callback) {
        // Same as the map post; this overload is picked when the callback is an RSHttpCallback.
        post(url, params, callback);
    }

    /**
     * POST 表单，解析 {code, msg, data}；可解析即回调 onSuccess（包括 code != 200）
     */
    public static void request(String url, HashMap<String, String> params, final ResultCallback callback) {
        OpenHttpUtils.getInstance().post(url, params, new OpenHttpUtils.OpenCallBack() {
            @Override
            public void onSuccess(String result) {
                ApiResponse response;
                try {
                    // Any exception from parse, not only JSON errors, is reported as failure code
                    // -1 with a fixed message.
                    response = ApiResponse.parse(result);
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(-1, "数据解析异常");
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFail(int errorType, String error) {
                // Transport errors keep the client's error type as the failure code.
                if (callback != null) {
                    callback.onFailure(errorType, error);
                }
            }
        });
    }

    /**
     * Adapts to the client's callback type; both methods check for null, so callers may pass no
     * callback.
     */
    private static OpenHttpUtils.OpenCallBack wrap(final RSHttpCallback callback) {
        return new OpenHttpUtils.OpenCallBack() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFail(int errorType, String error) {
                if (callback != null) {
                    callback.onFail(errorType, error);
                }
            }
        };
    }
}
