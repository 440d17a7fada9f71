/*
 * Opens SDK web pages in three forms: a full-screen activity, a dialog-styled activity, or a popup
 * dialog inside the current window. open and openDialog both go through start, which checks the
 * inputs and adds the new-task flag for non-Activity contexts. showDialog does its work on the
 * main thread. It shows WebPopupDialog when given an Activity and otherwise falls back to the
 * dialog-styled activity. It calls onDone immediately on bad input or on the fallback, and on
 * dismissal for the popup.
 */
package com.dalterio.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.framework.webview.SdkWebViewHolder;
import com.dalterio.module.common.CommonEmptyWebActivity;
import com.dalterio.module.common.CommonWebActivity;
import com.dalterio.module.common.DialogCallbacks;

/**
 * 打开 SDK 网页
 */
public class WebPageOpener {

    /**
     * 全屏网页（CommonWebActivity）
     */
    public static void open(Context context, String url) {
        start(context, CommonWebActivity.class, CommonWebActivity.EXTRA_WEB_URL, url);
    }

    /**
     * openPage and openUrl are aliases of open.
     */
    public static void openPage(Context context, String url) {
        open(context, url);
    }

    public static void openUrl(Activity activity, String url) {
        open(activity, url);
    }

    /**
     * 对话框形式的网页（CommonEmptyWebActivity）
     */
    public static void openDialog(Context context, String url) {
        start(context, CommonEmptyWebActivity.class, CommonEmptyWebActivity.EXTRA_WEB_URL, url);
    }

    private static void start(Context context, Class<?> cls, String extra, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            // A null context or empty URL is ignored and no activity is started.
            return;
        }
        Intent intent = new Intent(context, cls);
        intent.putExtra(extra, url);
        if (!(context instanceof Activity)) {
            // Without FLAG_ACTIVITY_NEW_TASK, startActivity from a non-Activity context throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 服务端下发的弹窗网页，关闭后回调 onDone（callback 可为 null）
     *
     * @param isLandscape 横屏样式
     */
    public static void showDialog(final Context context, final boolean isLandscape, final String url,
                                  final DialogCallbacks.Callback callback) {
        if (context == null || TextUtils.isEmpty(url)) {
            if (callback != null) {
                // Bad input still completes the callback, so a caller waiting on onDone is not
                // left waiting.
                callback.onDone();
            }
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (!(context instanceof Activity)) {
                    // Without an Activity there is no window to attach a dialog to, so the
                    // dialog-styled activity is launched. onDone fires right away, not when the
                    // page closes.
                    openDialog(context, url);
                    if (callback != null) {
                        callback.onDone();
                    }
                    return;
                }
                WebPopupDialog dialog = new WebPopupDialog((Activity) context, isLandscape, url);
                // onDone is tied to dismissal, so it fires however the popup is closed.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (callback != null) {
                            callback.onDone();
                        }
                    }
                });
                dialog.show();
            }
        };
        // Dialogs have to be created and shown on the main thread; when already there, the work
        // runs synchronously.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public static void showUrlDialog(Activity activity, boolean isLandscape, String url) {
        // Passes a null callback, so nothing is notified when the popup closes.
        showDialog(activity, isLandscape, url, null);
    }

    /**
     * 承载网页的弹窗
     */
    private static class WebPopupDialog extends BaseDialog<WebPopupDialog> {
        private final Activity activity;
        private final boolean isLandscape;
        private final String url;
        private SdkWebViewHolder holder;

        WebPopupDialog(Activity activity, boolean isLandscape, String url) {
            super(activity, true);
            this.activity = activity;
            this.isLandscape = isLandscape;
            this.url = url;
        }

        @Override
        public View onCreateView() {
            // Landscape uses 70% of the width and 80% of the height, portrait 90% by 60%. A
            // 1080x2400 portrait screen gives 972x1440 px.
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            int width;
            int height;
            if (isLandscape) {
                width = (int) (dm.widthPixels * 0.7);
                height = (int) (dm.heightPixels * 0.8);
            } else {
                width = (int) (dm.widthPixels * 0.9);
                height = (int) (dm.heightPixels * 0.6);
            }
            FrameLayout root = new FrameLayout(activity);
            root.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            // Keeps the root at least width by height even if the dialog window measures it
            // smaller.
            root.setMinimumWidth(width);
            root.setMinimumHeight(height);
            holder = new SdkWebViewHolder(activity);
            root.addView(holder.getHolderView(), new FrameLayout.LayoutParams(width, height));
            // Loading starts while the view is being built, before the dialog is shown.
            holder.loadUrl(url);
            return root;
        }

        @Override
        public void setUiBeforeShow() {
        }

        @Override
        public void onBackPressed() {
            // Back first steps through the page's web history; only when there is nothing to go
            // back to does BaseDialog's own back handling run.
            if (holder != null && holder.getSdkWebView().canGoBack()) {
                holder.getSdkWebView().goBack();
            } else {
                super.onBackPressed();
            }
        }
    }
}
