package com.dalterio.module.common;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.view.dialog.BaseDialog;

/**
 * 通用提示弹框：一个按钮（提示）或两个按钮（选择）。
 * 取消按钮文字为空时只显示确认按钮。
 */
public class CommonDialog extends BaseDialog<CommonDialog> {

    private TextView messageText;
    private Button cancelButton;
    private Button confirmButton;

    private boolean cancelable;
    private String message;
    private String cancelText;
    private String confirmText;
    private DialogCallbacks.OnChoice listener;

    public interface OnConfirmListener extends DialogCallbacks.OnConfirm {
    }

    public interface OnChoiceListener extends DialogCallbacks.OnChoice {
    }

    public CommonDialog(Context context, boolean cancelable, String message, String cancelText, String confirmText,
                        DialogCallbacks.OnChoice listener) {
        super(context, true);
        this.cancelable = cancelable;
        this.message = message;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.listener = listener;
    }

    /**
     * 单按钮提示，点击确认后回调（不可取消）
     */
    public static void showTip(final Context context, final String message, final DialogCallbacks.OnConfirm onConfirm) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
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
                String cancel = TextUtils.isEmpty(cancelText)
                        ? context.getString(ResourceUtil.getStringId("rsdk_common_cancel", context)) : cancelText;
                new CommonDialog(context, cancelable, message, cancel, confirmText, onChoice).show();
            }
        });
    }

    private static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("rsdk_common_dialog_layout", mContext), null);
        messageText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_common_dl_message_tv", mContext));
        cancelButton = (Button) view.findViewById(ResourceUtil.getId("rsdk_common_dl_cancel_btn", mContext));
        confirmButton = (Button) view.findViewById(ResourceUtil.getId("rsdk_common_dl_confirm_btn", mContext));
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        // 返回键取消等同于点击取消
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
        if (TextUtils.isEmpty(cancelText)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(cancelText);
        }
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
