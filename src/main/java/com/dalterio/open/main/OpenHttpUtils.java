/*
 * Wraps one shared OkHttp client. post sends a form body and get appends the parameters to the
 * query string; both pass their request to enqueue, which reads the whole response text on the
 * background thread and delivers onSuccess or onFail on the main thread. The Application stored by
 * init is only handed out through getApplication, which OpenDownloadUtils reads to pick its
 * folder.
 */
package com.dalterio.open.main;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * OkHttp 网络请求（回调在主线程）
 */
public class OpenHttpUtils {
    private static volatile OpenHttpUtils instance;

    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Application application;

    public interface OpenCallBack {
        void onSuccess(String result);

        void onFail(int errorType, String error);
    }

    /**
     * Timeouts are 15 s to connect and 20 s per read or write, and they also cover downloads,
     * because OpenDownloadUtils reuses this client.
     */
    private OpenHttpUtils() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    public static OpenHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OpenHttpUtils.class) {
                if (instance == null) {
                    instance = new OpenHttpUtils();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * POST 表单
     */
    public void post(String url, HashMap<String, String> params, OpenCallBack callBack) {
        FormBody.Builder form = new FormBody.Builder();
        // Entries with a null key or value are dropped rather than sent, so a parameter set to
        // null simply disappears from the form.
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
        }
        Request request;
        try {
            request = new Request.Builder().url(url).post(form.build()).build();
        } catch (IllegalArgumentException e) {
            fail(callBack, -1, "bad url: " + url);
            return;
        }
        enqueue(request, callBack);
    }

    /**
     * GET，参数拼接到查询串
     */
    public void get(String url, HashMap<String, String> params, OpenCallBack callBack) {
        // HttpUrl.parse returns null for anything that is not a valid http or https URL, and that
        // case is reported the same way as in post.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            fail(callBack, -1, "bad url: " + url);
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    // addQueryParameter encodes names and values, so callers pass them raw.
                    builder.addQueryParameter(e.getKey(), e.getValue());
                }
            }
        }
        enqueue(new Request.Builder().url(builder.build()).get().build(), callBack);
    }

    /**
     * 执行请求：成功（2xx）回调响应文本，否则回调 HTTP 状态码或 -1（网络异常）
     */
    public void enqueue(Request request, final OpenCallBack callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection problems, timeouts and cancellations all arrive here and are reported
                // with error type -1 and the exception message.
                fail(callBack, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // body.string() loads the full text before posting, so onSuccess receives a
                    // ready String, and the try block closes the body.
                    final String text = body == null ? "" : body.string();
                    if (!response.isSuccessful()) {
                        // For a non-2xx response the status is passed as errorType, and the
                        // server's body text is preferred as the message; a 500 with an empty body
                        // reports the status line message instead.
                        fail(callBack, response.code(), text.isEmpty() ? response.message() : text);
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null callback is accepted, and the result is then dropped.
                            if (callBack != null) {
                                callBack.onSuccess(text);
                            }
                        }
                    });
                } catch (IOException e) {
                    fail(callBack, -1, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private void fail(final OpenCallBack callBack, final int code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onFail(code, msg);
                }
            }
        });
    }
}
