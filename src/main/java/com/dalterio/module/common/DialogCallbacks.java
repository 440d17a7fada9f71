/*
 * Groups the callback interfaces the dialogs use: a done notice, a single confirm, and a
 * cancel-or-confirm choice.
 */
package com.dalterio.module.common;

/**
 * 弹窗回调集合
 */
public final class DialogCallbacks {

    private DialogCallbacks() {
    }

    /**
     * 弹窗关闭后回调
     */
    public interface Callback {
        void onDone();
    }

    /**
     * 单按钮确认
     */
    public interface OnConfirm {
        void onConfirm();
    }

    /**
     * 双按钮选择（取消 / 确认）
     */
    public interface OnChoice {
        void onCancel();

        void onConfirm();
    }
}
