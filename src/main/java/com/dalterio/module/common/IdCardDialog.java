/*
 * Collects a real name and ID number and submits them for the current user through ApiClient. The
 * force flag decides whether the user can leave without succeeding. When it is set, back is
 * disabled and the close button is hidden, so only a successful submit dismisses the dialog. Every
 * dismissal, whether by close button, back key or success, ends in the OnDone callback registered
 * in onCreateView.
 */
package com.dalterio.module.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.ResultCallback;
import com.dalterio.framework.util.MessageUtil;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.account.data.AccountSettings;
import com.dalterio.module.common.api.ApiClient;

/**
 * 登录时的实名认证框。force 为 true 时只能认证成功后关闭，否则可以跳过；关闭后回调 onDone
 */
public class IdCardDialog extends BaseDialog<IdCardDialog> {

    public interface OnDone {
        void onDone();
    }

    private boolean force;
    private OnDone listener;

    private EditText nameInput;
    private EditText idInput;
    private Button submitButton;
    private ImageButton closeButton;

    public IdCardDialog(Activity activity, boolean force, OnDone listener) {
        super(activity, true);
        this.force = force;
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("rsdk_common_id_card_layout", mContext), null);
        nameInput = (EditText) view.findViewById(ResourceUtil.getId("rsdk_common_icd_name_et", mContext));
        idInput = (EditText) view.findViewById(ResourceUtil.getId("rsdk_common_icd_id_et", mContext));
        submitButton = (Button) view.findViewById(ResourceUtil.getId("rsdk_common_icd_submit_btn", mContext));
        closeButton = (ImageButton) view.findViewById(ResourceUtil.getId("rsdk_common_icd_close_ibtn", mContext));
        // Cancelling with back is allowed only when not forced, and touches outside never close
        // the dialog.
        setCancelable(!force);
        setCanceledOnTouchOutside(false);
        // The done callback is tied to dismissal rather than to success, so skipping the check
        // also reports done.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDone();
                }
            }
        });
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        closeButton.setVisibility(force ? View.GONE : View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so entries of only whitespace count as empty and get
                // the prompt toast; the name is checked before the ID.
                String name = nameInput.getText().toString().trim();
                String idNumber = idInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    MessageUtil.showToast(mContext, "请输入您的真实姓名！");
                } else if (TextUtils.isEmpty(idNumber)) {
                    MessageUtil.showToast(mContext, "请输入您的身份证号码！");
                } else {
                    submit(name, idNumber);
                }
            }
        });
    }

    private void submit(String name, String idNumber) {
        // Sends the user name held in AccountSettings.uname along with the entered name and ID
        // number.
        ApiClient.submitRealName(mContext, AccountSettings.uname, name, idNumber, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                MessageUtil.showToast(mContext, response.message);
                // The server message is toasted on every success callback, but only code 200
                // closes the dialog. For example, a response with code 400 shows its message and
                // leaves the form open for another try.
                if (response.code == 200) {
                    dismiss();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                MessageUtil.showToast(mContext, msg);
            }
        });
    }
}
