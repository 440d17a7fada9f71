/*
 * Shows a message with cancel and confirm buttons and reports the choice to a
 * DialogCallbacks.OnChoice. onCreateView inflates the layout and makes the back key act as cancel.
 * setUiBeforeShow applies the current message, button texts and click handlers, so content given
 * through setContent takes effect at the next show. The package-private cancelable and button-text
 * fields are filled by CommonDialog.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.view.dialog.BaseDialog;

/**
 * 信息确认弹框：显示待确认的内容，取消或确认后回调（[调试]信息确认直接使用，CommonDialog 在此之上）。
 * 同一个弹框可通过 setContent 换上新的内容和回调后再次显示。
 */
public class ConfirmDialog extends BaseDialog<ConfirmDialog> {

    private TextView messageText;
    private Button cancelButton;
    private Button confirmButton;

    private String message;
    private DialogCallbacks.OnChoice listener;
    // 按钮文字为空时用布局里的默认文字；取消文字为 null 时只显示确认按钮
    boolean cancelable = true;
    String cancelText = "";
    String confirmText;

    public interface Listener extends DialogCallbacks.OnChoice {
    }

    public ConfirmDialog(Context context, String message, DialogCallbacks.OnChoice listener) {
        super(context, true);
        this.message = message;
        this.listener = listener;
    }

    /**
     * Only stores the values; they reach the screen when setUiBeforeShow runs on the next show.
     */
    public void setContent(String message, DialogCallbacks.OnChoice listener) {
        this.message = message;
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("rsdk_common_dialog_layout", mContext), null);
        messageText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_common_dl_message_tv", mContext));
        cancelButton = (Button) view.findViewById(ResourceUtil.getId("rsdk_common_dl_cancel_btn", mContext));
        confirmButton = (Button) view.findViewById(ResourceUtil.getId("rsdk_common_dl_confirm_btn", mContext));
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        // 返回键等同于取消
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        messageText.setText(message);
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        // A null cancel text hides the button, while an empty one keeps it visible with the
        // layout's default text.
        cancelButton.setVisibility(cancelText == null ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons call dismiss rather than cancel, so the cancel listener set in
                // onCreateView does not also fire, and each click reports exactly once.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }
}
