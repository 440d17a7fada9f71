/*
 * Downloads a URL into the app's download folder on an OkHttp background thread and reports start,
 * throttled progress, success or failure on the main thread. It borrows the shared client and
 * Application from OpenHttpUtils, so OpenHttpUtils.init should run first for the app-specific
 * folder to be used. Running calls sit in a map keyed by URL, which blocks a second download of
 * the same URL and lets pause find the call to cancel.
 */
package com.dalterio.open.main;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载（回调在主线程）
 */
public class OpenDownloadUtils {
    private static volatile OpenDownloadUtils instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 进行中的下载
    private final Map<String, Call> calls = new HashMap<>();

    public interface OpenDownLoadCallBack {
        void onStart();

        // current/total 单位 byte，speed 单位 byte/s，percent 0-100
        void onLoading(long current, long total, long speed, float percent);

        void onSuccess(File file);

        void onFail(String errMsg);
    }

    public static OpenDownloadUtils getInstance() {
        if (instance == null) {
            synchronized (OpenDownloadUtils.class) {
                if (instance == null) {
                    instance = new OpenDownloadUtils();
                }
            }
        }
        return instance;
    }

    // 下载目录
    private File getDownloadDir() {
        // Prefers the external app-specific Downloads folder, then an internal download subfolder;
        // without an Application it falls back to a download folder under the JVM temp directory.
        Application app = OpenHttpUtils.getInstance().getApplication();
        File dir = null;
        if (app != null) {
            dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null) {
                dir = new File(app.getFilesDir(), "download");
            }
        } else {
            dir = new File(System.getProperty("java.io.tmpdir"), "download");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 下载 url 到下载目录下的 fileName
     */
    public void download(String fileName, final String url, final OpenDownLoadCallBack callBack) {
        // A second request for a URL already in progress returns silently, so its callback gets
        // neither onStart nor onFail.
        synchronized (calls) {
            if (calls.containsKey(url)) {
                return;
            }
        }
        final File target = new File(getDownloadDir(), fileName);
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (Exception e) {
            postFail(callBack, "bad url: " + url);
            return;
        }
        // The call is registered before enqueue, so a pause issued right after download returns
        // can already cancel it.
        Call call = OpenHttpUtils.getInstance().getClient().newCall(request);
        synchronized (calls) {
            calls.put(url, call);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                remove(url);
                // 暂停（取消）后不再回调
                if (!call.isCanceled()) {
                    postFail(callBack, String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // A non-2xx status or a missing body ends as onFail("http <code>"), e.g. "http
                    // 404", before the target file is opened.
                    if (!response.isSuccessful() || body == null) {
                        remove(url);
                        postFail(callBack, "http " + response.code());
                        return;
                    }
                    final long total = body.contentLength();
                    long current = 0;
                    long start = SystemClock.elapsedRealtime();
                    long lastPost = 0;
                    byte[] buf = new byte[8192];
                    try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(target)) {
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            current += n;
                            long now = SystemClock.elapsedRealtime();
                            // Progress is posted at most every 200 ms, plus once when current
                            // reaches total so the last report shows 100 percent; with an unknown
                            // length total is -1 and that extra report never fires.
                            if (now - lastPost >= 200 || current == total) {
                                lastPost = now;
                                // Speed is the average bytes per second since the start: 1,048,576
                                // bytes after 500 ms gives 1,048,576 * 1000 / 500 = 2,097,152. The
                                // floor of 1 ms prevents a division by zero on a very fast first
                                // chunk.
                                long elapsed = Math.max(1, now - start);
                                postLoading(callBack, current, total, current * 1000 / elapsed);
                            }
                        }
                    }
                    // onSuccess is posted only after both streams have closed, so the file is
                    // complete when the callback sees it.
                    remove(url);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(target);
                        }
                    });
                } catch (IOException e) {
                    remove(url);
                    // pause cancels the call, which makes the blocked read throw; checking
                    // isCanceled keeps a paused download from being reported as a failure.
                    if (!call.isCanceled()) {
                        postFail(callBack, String.valueOf(e.getMessage()));
                    }
                }
            }
        });
    }

    /**
     * 暂停（取消）下载，没有进行中的下载时不做任何事
     */
    public void pause(String url) {
        Call call;
        synchronized (calls) {
            call = calls.remove(url);
        }
        if (call != null) {
            call.cancel();
        }
    }

    private void remove(String url) {
        synchronized (calls) {
            calls.remove(url);
        }
    }

    private void postLoading(final OpenDownLoadCallBack callBack, final long current, final long total, final long speed) {
        // percent is 0 when the length is unknown (-1) or 0; otherwise, for example, 4096 of 8192
        // bytes gives 50.0.
        final float percent = total > 0 ? current * 100f / total : 0;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(current, total, speed, percent);
            }
        });
    }

    private void postFail(final OpenDownLoadCallBack callBack, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFail(msg);
            }
        });
    }
}
