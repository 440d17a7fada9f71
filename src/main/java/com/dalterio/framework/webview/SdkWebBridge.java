/*
 * Holds a context and a main-looper Handler for bridge subclasses, and shows toasts by posting
 * them to the main thread.
 */
package com.dalterio.framework.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * JS桥基类，mHandler 在主线程
 */
public class SdkWebBridge {
    protected Context mContext;
    protected Handler mHandler;

    public SdkWebBridge(Context context) {
        this.mContext = context;
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    protected void showToast(final String msg) {
        // Posting lets showToast be called from any thread, such as the background thread WebView
        // uses for JavaScript interface calls.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
