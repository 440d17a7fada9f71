/*
 * Shows the last step of password recovery, where the user enters and confirms a new password that
 * goes to the presenter with the static user name and reset token. Each eye button flips its own
 * flag to mask or show its field. Submit checks the input locally first, and the presenter answers
 * through onResetSuccess or onResetError. On success the credentials are saved and the login page
 * replaces this one.
 */
package com.dalterio.module.account.page;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.AccountStore;
import com.dalterio.module.account.LoginPageManager;
import com.dalterio.module.account.contract.findpwd.FindPwdPresenter;
import com.dalterio.module.account.contract.findpwd.FindPwdView;
import com.dalterio.module.account.bean.AccountInfo;
import com.dalterio.module.account.presenter.FindPwdPresenterImpl;
import com.dalterio.module.account.data.AccountHistory;
import com.dalterio.module.account.page.base.BasePage;

public class FindPwdPage extends BasePage implements FindPwdView {

    /**
     * Static, so the value outlives any one page instance; this class only reads it, so it must be
     * set before submit, where it goes to the reset call and into the saved account.
     */
    public static String userName;

    /**
     * Static token passed unchanged to the reset call; never written in this class.
     */
    public static String resetToken;

    /**
     * Static value copied into the saved account's login name; read only by onResetSuccess.
     */
    public static String loginNameHint;

    private FindPwdPresenter presenter;

    private EditText newPwdInput;
    private EditText confirmPwdInput;

    private Button submitButton;

    private ImageButton backButton;
    private ImageButton newPwdEyeButton;
    private ImageButton confirmPwdEyeButton;

    private boolean newPwdVisible = false;
    private boolean confirmPwdVisible = false;

    /**
     * Last password handed to the presenter, kept so onResetSuccess can store it with the account.
     */
    private String newPassword;

    public FindPwdPage(Activity activity, LoginPageManager pageManager) {
        super(activity, pageManager);
        // The page builds its own presenter and passes itself as the view for callbacks.
        setPresenter(new FindPwdPresenterImpl(this));
    }

    public void setPresenter(FindPwdPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        View root = LayoutInflater.from(activity).inflate(ResourceUtil.getLayout("rsdk_user_find_pwd_setting_layout", activity), null);
        backButton = root.findViewById(ResourceUtil.getId("rsdk_user_fps_back_ibtn", activity));
        newPwdEyeButton = root.findViewById(ResourceUtil.getId("rsdk_user_fps_new_pwd_eye_ibtn", activity));
        confirmPwdEyeButton = root.findViewById(ResourceUtil.getId("rsdk_user_fps_confirm_new_pwd_eye_ibtn", activity));
        newPwdInput = root.findViewById(ResourceUtil.getId("rsdk_user_fps_new_pwd_et", activity));
        confirmPwdInput = root.findViewById(ResourceUtil.getId("rsdk_user_fps_confirm_new_pwd_et", activity));
        submitButton = root.findViewById(ResourceUtil.getId("rsdk_user_fps_next_btn", activity));
        return root;
    }

    @Override
    protected void bindListeners() {
        presenter.start();
        newPwdEyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag; the branch below reads the new value, so false masks the text
                // and true shows it.
                if (newPwdVisible) {
                    newPwdVisible = false;
                } else {
                    newPwdVisible = true;
                }

                if (!newPwdVisible) {
                    newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPwdEyeButton.setImageResource(ResourceUtil.getDrawable("rsdk_user_eyes_close", activity));
                } else {
                    newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    newPwdEyeButton.setImageResource(ResourceUtil.getDrawable("rsdk_user_eyes_open", activity));
                }

                // Puts the caret after the last character so typing continues at the end after the
                // input type changes.
                newPwdInput.setSelection(newPwdInput.getText().length());
            }
        });
        confirmPwdEyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmPwdVisible) {
                    confirmPwdVisible = false;
                } else {
                    confirmPwdVisible = true;
                }

                if (!confirmPwdVisible) {
                    confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    confirmPwdEyeButton.setImageResource(ResourceUtil.getDrawable("rsdk_user_eyes_close", activity));
                } else {
                    confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    confirmPwdEyeButton.setImageResource(ResourceUtil.getDrawable("rsdk_user_eyes_open", activity));
                }

                confirmPwdInput.setSelection(confirmPwdInput.getText().length());
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back uses showPage to reach the page registered as "pwdSelect".
                pageManager.showPage("pwdSelect");
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so "abc " and "abc" count as equal and a field of only
                // spaces counts as empty.
                String newPwd = newPwdInput.getText().toString().trim();
                String confirmPwd = confirmPwdInput.getText().toString().trim();
                // Checks stop at the first failure, in this order: empty new password, empty
                // confirmation, mismatch; each is shown as a toast through onResetError.
                if (TextUtils.isEmpty(newPwd)) {
                    onResetError("请输入您的新密码！");
                } else if (TextUtils.isEmpty(confirmPwd)) {
                    onResetError("请再次输入您的密码！");
                } else if (!newPwd.equals(confirmPwd)) {
                    onResetError("两次输入的密码不一致！");
                } else {
                    presenter.resetPassword(userName, newPwd, resetToken);
                    // Stored only after the request is made, for onResetSuccess to save.
                    newPassword = newPwd;
                    hideKeyboard();
                }
            }
        });
    }

    @Override
    public void onResetSuccess(String notice) {
        showToast(notice);
        // Auto-login is turned off, and the account is written to both the history list and the
        // saved account before the login page replaces this one.
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setLoginName(loginNameHint);
        accountInfo.setUserName(userName);
        accountInfo.setPassword(newPassword);
        accountInfo.setAutoLogin(false);
        AccountHistory.storeAccount(activity, accountInfo);
        AccountStore.updateSavedAccount(activity, accountInfo);
        pageManager.replacePage("login");
    }

    @Override
    public void onResetError(String msg) {
        showToast(msg);
    }

    @Override
    public Object getContent() {
        // Each content request goes through prepare, so the presenter loads first.
        return prepare();
    }

    public FindPwdPage prepare() {
        presenter.load();
        // The cast needs the base class to return this page itself; any other object throws
        // ClassCastException.
        return (FindPwdPage) super.getContent();
    }
}
