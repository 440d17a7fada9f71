/*
 * Adds static entry points on top of ConfirmDialog for a one-button tip and a two-button choice,
 * each built and shown on the main thread. The constructor fills the inherited cancelable and
 * button-text fields, which ConfirmDialog reads when it builds and shows its view.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 通用提示弹框：一个按钮（提示）或两个按钮（选择）。
 * 取消按钮文字为 null 时只显示确认按钮。
 */
public class CommonDialog extends ConfirmDialog {

    public interface OnConfirmListener extends DialogCallbacks.OnConfirm {
    }

    public interface OnChoiceListener extends DialogCallbacks.OnChoice {
    }

    public CommonDialog(Context context, boolean cancelable, String message, String cancelText, String confirmText,
                        DialogCallbacks.OnChoice listener) {
        super(context, message, listener);
        this.cancelable = cancelable;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
    }

    /**
     * 单按钮提示，点击确认后回调（不可取消）
     */
    public static void showTip(final Context context, final String message, final DialogCallbacks.OnConfirm onConfirm) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Null cancel and confirm texts give a single confirm button with the layout's
                // default text, and back cannot close it; onCancel is left empty.
                new CommonDialog(context, false, message, null, null, new DialogCallbacks.OnChoice() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        if (onConfirm != null) {
                            onConfirm.onConfirm();
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * 双按钮选择，按钮文字为空时使用默认的“取消”/“确定”
     */
    public static void showChoice(final Context context, final boolean cancelable, final String message,
                                  final String cancelText, final String confirmText, final DialogCallbacks.OnChoice onChoice) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // A null cancel text is turned into an empty string, so the cancel button stays
                // visible with its default text rather than being hidden.
                new CommonDialog(context, cancelable, message, cancelText == null ? "" : cancelText, confirmText, onChoice).show();
            }
        });
    }

    private static void runOnMain(Runnable task) {
        // Runs the task at once when already on the main looper, and otherwise posts it there,
        // because dialog UI must be created on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
