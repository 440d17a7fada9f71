/*
 * Fetches images over HTTP with OkHttp, decodes them into Bitmaps and keeps them in a memory LRU
 * keyed by URL for as long as the single loader lives. load checks the cache first, then enqueues
 * an asynchronous GET. Every outcome goes through deliverSuccess or deliverFailure, which use
 * runOnMain to reach the main thread before touching the ImageView or the callback. The single
 * instance is created lazily with double-checked locking.
 */
package com.dalterio.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络图片加载（内存缓存），回调在主线程
 */
public class ImageLoader {
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed loader.
     */
    private static volatile ImageLoader instance;

    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> memoryCache;

    private ImageLoader() {
        this.client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        // The budget is one eighth of the heap, in KB: a 256 MB max heap gives 262144 KB / 8 =
        // 32768 KB. sizeOf also reports KB, so the units match.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Integer division means a bitmap smaller than 1 KB counts as 0 toward the budget.
                return value.getByteCount() / 1024;
            }
        };
    }

    /**
     * context is not used; every call returns the same loader.
     */
    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public void loadImage(String url, ImageView target, ImageCallback callback) {
        load(url, target, callback);
    }

    /**
     * 加载图片并设置到 target（target 可为 null，仅预加载到缓存）
     */
    public void load(final String url, final ImageView target, final ImageCallback callback) {
        if (TextUtils.isEmpty(url)) {
            deliverFailure(target, url, "url is empty", callback);
            return;
        }
        // A cache hit is delivered with no network call, and every caller receives the same Bitmap
        // object.
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            deliverSuccess(target, cached, url, callback);
            return;
        }
        Request request;
        try {
            // OkHttp's builder throws IllegalArgumentException for a URL it cannot parse, such as
            // one without an http or https scheme. That is reported as "bad url" instead of
            // reaching the caller.
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            deliverFailure(target, url, "bad url", callback);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp worker thread; a null exception message becomes the text
                // "null" through String.valueOf.
                deliverFailure(target, url, String.valueOf(e.getMessage()), callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the early returns
                // below.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        // A non-2xx status reports text such as "http 404", and the body is never
                        // read.
                        deliverFailure(target, url, "http " + response.code(), callback);
                        return;
                    }
                    byte[] bytes = body.bytes();
                    // decodeByteArray returns null for bytes that are not a recognised image,
                    // which is handled next.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        deliverFailure(target, url, "decode failed", callback);
                        return;
                    }
                    // Only decoded bitmaps are cached, so a failed URL is fetched again on the
                    // next load.
                    memoryCache.put(url, bitmap);
                    deliverSuccess(target, bitmap, url, callback);
                } catch (IOException e) {
                    deliverFailure(target, url, String.valueOf(e.getMessage()), callback);
                }
            }
        });
    }

    private void runOnMain(Runnable r) {
        // On the main thread, for example a cache hit requested from UI code, the work runs at
        // once and the callback fires before load returns; from any other thread it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    private void deliverSuccess(final ImageView target, final Bitmap bitmap, final String url,
                                final ImageCallback callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // A null target means preload only: the bitmap is still cached and still passed to
                // the callback.
                if (target != null) {
                    target.setImageBitmap(bitmap);
                }
                if (callback != null) {
                    callback.onSuccess(target, bitmap, url);
                }
            }
        });
    }

    private void deliverFailure(final ImageView target, final String url, final String msg,
                                final ImageCallback callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // A failure leaves the target's current image as it was.
                if (callback != null) {
                    callback.onFailure(target, url, msg);
                }
            }
        });
    }
}
