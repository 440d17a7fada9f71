/*
 * Shows a splash layout that the user cannot dismiss; the caller closes it, and the dismissal
 * triggers Listener.onRetry.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.view.dialog.BaseDialog;

/**
 * 启动闪屏。初始化数据到达后由调用方关闭，关闭时回调 onRetry 继续处理初始化数据。
 */
public class SplashDialog extends BaseDialog<SplashDialog> {

    private Listener listener;

    public interface Listener {
        void onRetry();
    }

    public SplashDialog(Context context, Listener listener) {
        super(context, false);
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("rsdk_common_splash_layout", mContext), null);
        // 闪屏只能由初始化流程关闭
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // onRetry is bound to dismissal, so it runs whenever the dialog is dismissed, no matter
        // which code dismisses it.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });
        return view;
    }

    /**
     * No per-show setup is done; the view is fully built in onCreateView.
     */
    @Override
    public void setUiBeforeShow() {

    }
}
