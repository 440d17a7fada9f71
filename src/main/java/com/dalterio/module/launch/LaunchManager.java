/*
 * Process-wide singleton that runs SDK start-up: start stores the caller's result callback, clears
 * stored login credentials and the in-memory account, reports success, then requests the
 * floating-button icons. Everything up to the image requests runs synchronously on the calling
 * thread, so isInitialized is already true when start returns and the callback fires before any
 * image request is issued.
 */
package com.dalterio.module.launch;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.config.UiConfig;
import com.dalterio.framework.image.ImageCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.module.account.data.AccountSettings;

/**
 * 启动管理类
 */
public class LaunchManager {

    /**
     * Replaced on each start call and invoked by init, so start needs a non-null callback.
     */
    public RSResultCallback callback;
    private boolean initialized;
    private static LaunchManager instance;

    private LaunchManager() {

    }

    /**
     * Locks on the class so concurrent first callers share one instance; getInstance skips the
     * lock once instance is set.
     */
    private static LaunchManager createInstance() {
        synchronized (LaunchManager.class) {
            if (instance == null) {
                instance = new LaunchManager();
            }
            return instance;
        }
    }

    public static LaunchManager getInstance() {
        return instance == null ? LaunchManager.createInstance() : instance;
    }


    public boolean isInitialized() {
        return initialized;
    }

    public void start(final Context context, RSResultCallback callback) {
        this.callback = callback;
        // Reset first so isInitialized reads false until init has finished.
        this.initialized = false;
        this.init(context);
    }

    private void init(final Context context) {
        // Blanking these persisted values and the visitor flag makes each start begin logged out.
        SdkPrefs.setToken(context, "");
        SdkPrefs.setUsername(context, "");
        SdkPrefs.setUserVname(context, "");
        SdkPrefs.setUserId(context, "");
        SdkPrefs.setSdkBooleanVisitor(context, false);
        SdkPrefs.setPwd(context, "");
        AccountSettings.clear();
        initialized = true;
        // Success carries an empty Bundle, so the receiver gets no data.
        callback.onSuccess(new Bundle());
        loadImages(context);
    }

    private void loadImages(final Context context) {

        // Each icon is requested only when its URL is configured; with a null view and empty
        // callbacks, nothing here uses the result.
        if (!TextUtils.isEmpty(UiConfig.floatFullIcon)) {
            ImageLoader.getInstance(context).load(UiConfig.floatFullIcon, null, new ImageCallback() {
                @Override
                public void onSuccess(ImageView imageView, Bitmap bitmap, String url) {

                }

                @Override
                public void onFailure(ImageView imageView, String url, String failReason) {

                }
            });
        }

        if (!TextUtils.isEmpty(UiConfig.floatLeftIcon)) {
            ImageLoader.getInstance(context).load(UiConfig.floatLeftIcon, null, new ImageCallback() {
                @Override
                public void onSuccess(ImageView imageView, Bitmap bitmap, String url) {

                }

                @Override
                public void onFailure(ImageView imageView, String url, String failReason) {

                }
            });
        }

        if (!TextUtils.isEmpty(UiConfig.floatRightIcon)) {
            ImageLoader.getInstance(context).load(UiConfig.floatRightIcon, null, new ImageCallback() {
                @Override
                public void onSuccess(ImageView imageView, Bitmap bitmap, String url) {

                }

                @Override
                public void onFailure(ImageView imageView, String url, String failReason) {

                }
            });
        }
    }

    public void release() {

    }
}
