/*
 * User-facing notices. Short and long Toasts are moved onto the main thread. The dialog helpers
 * call CommonDialog directly on whatever thread calls them.
 */
package com.dalterio.framework.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dalterio.module.common.CommonDialog;
import com.dalterio.module.common.DialogCallbacks;

/**
 * 提示：Toast 与简单提示框（都在主线程显示）
 */
public class MessageUtil {

    /**
     * Each posted call creates a new Handler; on the main thread the Runnable runs synchronously
     * instead.
     */
    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public static void showToast(final Context context, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 配置错误等需要开发者看到的提示（长 Toast）
     */
    public static void showMessage(final Context context, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 单按钮提示框，点击确认回调
     */
    public static void showConfirmDialog(Context context, String msg, DialogCallbacks.OnConfirm onConfirm) {
        // Unlike the Toast helpers, this is not wrapped in runOnMain, so the threading
        // CommonDialog needs is left to the caller.
        CommonDialog.showTip(context, msg, onConfirm);
    }

    /**
     * 双按钮选择框（默认按钮文字）
     */
    public static void showChoice(Context context, boolean cancelable, String msg, DialogCallbacks.OnChoice onChoice) {
        // Same as the two-button overload below, with both button texts passed as null.
        CommonDialog.showChoice(context, cancelable, msg, null, null, onChoice);
    }

    /**
     * 双按钮选择框（自定义按钮文字）
     */
    public static void showConfirmDialog(Context context, boolean cancelable, String msg, String cancelText,
                                         String confirmText, DialogCallbacks.OnChoice onChoice) {
        // Shares its name with the one-button showConfirmDialog above, but shows two buttons and
        // reports the choice through OnChoice.
        CommonDialog.showChoice(context, cancelable, msg, cancelText, confirmText, onChoice);
    }
}
