package com.dalterio.module.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.view.dialog.BaseDialog;

/**
 * [调试]信息确认弹框：显示待确认的内容，取消或确认后回调。
 * 同一个弹框可通过 setContent 换上新的内容和回调后再次显示。
 */
public class ConfirmDialog extends BaseDialog<ConfirmDialog> {

    private TextView messageText;
    private Button cancelButton;
    private Button confirmButton;

    private String message;
    private Listener listener;

    public interface Listener {
        void onCancel();

        void onConfirm();
    }

    public ConfirmDialog(Context context, String message, Listener listener) {
        super(context, true);
        this.message = message;
        this.listener = listener;
    }

    public void setContent(String message, Listener listener) {
        this.message = message;
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("rsdk_common_dialog_layout", mContext), null);
        messageText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_common_dl_message_tv", mContext));
        cancelButton = (Button) view.findViewById(ResourceUtil.getId("rsdk_common_dl_cancel_btn", mContext));
        confirmButton = (Button) view.findViewById(ResourceUtil.getId("rsdk_common_dl_confirm_btn", mContext));
        setCancelable(true);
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
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
