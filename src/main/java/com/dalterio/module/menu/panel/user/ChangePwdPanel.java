/*
 * Changes the account password in two server calls driven by PasswordPresenter. The submit handler
 * validates the three fields, stores oldPwd and newPwd, disables the button and asks the presenter
 * to check the old password. A passing check returns through showPrompt, which starts
 * changePassword with the stored pair. Success returns through showHint, which saves the new
 * password via LoginManager and goes back. A failure in either step arrives at showError, which
 * re-enables the button.
 */
package com.dalterio.module.menu.panel.user;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.ResultCallback;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.LoginManager;
import com.dalterio.module.contract.PasswordContract;
import com.dalterio.module.floating.api.AccountApi;
import com.dalterio.module.floatmenu.BasePage;
import com.dalterio.module.menu.panel.base.ActivityResultListener;

/**
 * 修改密码：先验证旧密码，再改成新密码，成功后保存新密码
 */
public class ChangePwdPanel extends ActivityResultListener implements PasswordContract.PasswordView {

    private RelativeLayout backLayout;
    private TextView titleText;
    private EditText oldEdit, newEdit, confirmEdit;
    private Button submitButton;

    /**
     * Kept between the two requests: set when submit passes validation, then read again by
     * showPrompt and showHint after the server replies.
     */
    private String oldPwd, newPwd;

    private PasswordContract.PasswordCallback presenter;

    public ChangePwdPanel(BasePage page) {
        super(page);
        // The panel passes itself as the view, so presenter replies land in showError, showPrompt
        // and showHint.
        setPresenter(new PasswordPresenter(activity, this));
    }

    @Override
    public void setPresenter(PasswordContract.PasswordCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_user_uc_change_pwd_layout", activity), null);
        backLayout = (RelativeLayout) view.findViewById(ResourceUtil.getId("rsdk_fw_header_back_rl", activity));
        titleText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_fw_header_title_tv", activity));
        oldEdit = (EditText) view.findViewById(ResourceUtil.getId("rsdk_user_uc_cp_old_et", activity));
        newEdit = (EditText) view.findViewById(ResourceUtil.getId("rsdk_user_uc_cp_new_et", activity));
        confirmEdit = (EditText) view.findViewById(ResourceUtil.getId("rsdk_user_uc_cp_confirm_et", activity));
        submitButton = (Button) view.findViewById(ResourceUtil.getId("rsdk_user_uc_cp_submit_btn", activity));
        return view;
    }

    @Override
    protected void initView() {
        presenter.start();
        titleText.setText(ResourceUtil.getStringId("rsdk_user_uc_cp_title", activity));
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.handleBack(true);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed, so spaces at either end are not part of the password, and an
                // all-space field counts as empty.
                String oldInput = oldEdit.getText().toString().trim();
                String newInput = newEdit.getText().toString().trim();
                String confirmInput = confirmEdit.getText().toString().trim();
                if (TextUtils.isEmpty(oldInput)) {
                    showToast("请输入旧密码");
                } else if (TextUtils.isEmpty(newInput)) {
                    showToast("请输入新密码");
                } else if (!newInput.equals(confirmInput)) {
                    showToast("两次输入的新密码不一致");
                } else {
                    oldPwd = oldInput;
                    newPwd = newInput;
                    // Stays disabled across both requests. Only showError and showHint turn it
                    // back on; showPrompt does not.
                    submitButton.setEnabled(false);
                    presenter.checkPassword(oldPwd);
                }
            }
        });
    }

    /**
     * 失败
     */
    @Override
    public void showError(String msg) {
        submitButton.setEnabled(true);
        showToast(TextUtils.isEmpty(msg) ? "请求失败，请稍后再试" : msg);
    }

    /**
     * 密码已修改：保存新密码并返回
     */
    @Override
    public void showHint(String hint) {
        submitButton.setEnabled(true);
        showToast(hint);
        // newPwd is the value stored at submit time, handed on only after the server accepted the
        // change.
        LoginManager.getInstance().notifyAndSaveAccount(newPwd);
        page.handleBack(true);
    }

    /**
     * 旧密码验证通过（"CHECK"），接着修改
     */
    @Override
    public void showPrompt(String title, String msg) {
        // title and msg are not read. Reaching here means checkPassword got a 200 reply, so the
        // change request reuses the stored oldPwd and newPwd.
        presenter.changePassword(oldPwd, newPwd);
    }

    @Override
    public void onRequestClose() {
        presenter.stop();
    }

    /**
     * 修改密码业务：checkPassword(旧密码) 验证旧密码，成功 showPrompt("CHECK")；
     * changePassword(旧密码, 新密码) 修改密码，成功 showHint；失败都走 showError
     */
    static class PasswordPresenter implements PasswordContract.PasswordCallback {

        private Activity activity;
        private PasswordContract.PasswordView listener;

        PasswordPresenter(Activity activity, PasswordContract.PasswordView listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onCreate() {

        }

        @Override
        public void onDestroy() {

        }

        @Override
        public void checkPassword(String oldPwd) {
            // A non-200 reply and a transport failure both go to showError. Only a 200 reply
            // continues to showPrompt with "CHECK".
            AccountApi.checkPwd(activity, oldPwd, new ResultCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    if (response.code != 200) {
                        listener.showError(response.message);
                        return;
                    }
                    listener.showPrompt("CHECK", response.message);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    listener.showError(errorMsg);
                }
            });
        }

        @Override
        public void changePassword(String oldPwd, String newPwd) {
            AccountApi.changePwd(activity, oldPwd, newPwd, new ResultCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    if (response.code != 200) {
                        listener.showError(response.message);
                        return;
                    }
                    // Same split as checkPassword. On a 200 reply, the server message is passed on
                    // as the success hint.
                    listener.showHint(response.message);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    listener.showError(errorMsg);
                }
            });
        }
    }
}
