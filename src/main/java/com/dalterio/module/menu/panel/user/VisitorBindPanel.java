/*
 * Lets a visitor turn the current account into a full one, either with an account name and
 * password or with a phone number, SMS code and password. The constructor sets an
 * AccountBindController as presenter, with this panel as its view. createView finds the widgets,
 * initView starts the presenter and installs the click handlers, and the presenter reports back
 * through showHint, showFailure and showPrompt. The byPhone flag, set by the tabs, decides which
 * fields submit reads. The name and password that submit sends are kept so the success path can
 * hand them to LoginManager.
 */
package com.dalterio.module.menu.panel.user;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.LoginManager;
import com.dalterio.module.account.binding.AccountBindController;
import com.dalterio.module.account.data.AccountSettings;
import com.dalterio.module.contract.ResetContract;
import com.dalterio.module.floatmenu.BasePage;
import com.dalterio.module.menu.panel.base.ActivityResultListener;

/**
 * 游客绑定：用帐号+密码，或手机号+验证码+密码把游客号转成正式帐号。成功后提示并重新登录
 */
public class VisitorBindPanel extends ActivityResultListener implements ResetContract.ResetView {

    private RelativeLayout backLayout;
    private TextView titleText, accountTab, phoneTab;
    private LinearLayout accountLayout, phoneLayout;
    private EditText accountEdit, pwdEdit, phoneEdit, codeEdit, phonePwdEdit;
    private Button codeButton, submitButton;
    /**
     * Created in initView around codeButton. It is cancelled on success or close, and reset only
     * when the code request fails.
     */
    private CodeCountdown countdown;

    /**
     * False means the account tab. Only selectTab changes it, and submit branches on it.
     */
    private boolean byPhone = false;
    // 正在绑定的帐号和密码，成功后保存
    private String bindName, bindPwd;

    /**
     * Set once from the constructor through setPresenter; every request and the start/stop calls
     * go through it.
     */
    private ResetContract.ResetCallback presenter;

    public VisitorBindPanel(BasePage page) {
        super(page);
        // Passing this makes the panel the controller's view, so results come back through
        // showPrompt, showFailure and showHint.
        setPresenter(new AccountBindController(activity, this));
    }

    @Override
    public void setPresenter(ResetContract.ResetCallback presenter) {
        this.presenter = presenter;
    }

    /**
     * Looks up layout and view ids by name through ResourceUtil and inflates with no parent. Every
     * widget field is assigned here, so initView depends on this having run first.
     */
    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_user_uc_visitor_bind_layout", activity), null);
        backLayout = (RelativeLayout) view.findViewById(ResourceUtil.getId("rsdk_fw_header_back_rl", activity));
        titleText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_fw_header_title_tv", activity));
        accountTab = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_vb_account_tab_tv", activity));
        phoneTab = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_vb_phone_tab_tv", activity));
        accountLayout = (LinearLayout) view.findViewById(ResourceUtil.getId("rsdk_user_uc_vb_account_ll", activity));
        phoneLayout = (LinearLayout) view.findViewById(ResourceUtil.getId("rsdk_user_uc_vb_phone_ll", activity));
        accountEdit = (EditText) view.findViewById(ResourceUtil.getId("rsdk_user_uc_vb_account_et", activity));
        pwdEdit = (EditText) view.findViewById(ResourceUtil.getId("rsdk_user_uc_vb_pwd_et", activity));
        phoneEdit = (EditText) view.findViewById(ResourceUtil.getId("rsdk_user_uc_vb_phone_et", activity));
        codeEdit = (EditText) view.findViewById(ResourceUtil.getId("rsdk_user_uc_vb_code_et", activity));
        phonePwdEdit = (EditText) view.findViewById(ResourceUtil.getId("rsdk_user_uc_vb_phone_pwd_et", activity));
        codeButton = (Button) view.findViewById(ResourceUtil.getId("rsdk_user_uc_vb_code_btn", activity));
        submitButton = (Button) view.findViewById(ResourceUtil.getId("rsdk_user_uc_vb_submit_btn", activity));
        return view;
    }

    /**
     * Uses the widgets found in createView, so it must run after it. It ends by selecting the
     * account tab, which also sets the initial visibility of both layouts.
     */
    @Override
    protected void initView() {
        presenter.start();
        titleText.setText(ResourceUtil.getStringId("rsdk_user_uc_vb_title", activity));
        countdown = new CodeCountdown(codeButton);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.handleBack(true);
            }
        });
        accountTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(false);
            }
        });
        phoneTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(true);
            }
        });
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is trimmed, so a blank entry counts as empty. In that case a toast is
                // shown and no countdown starts.
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入手机号");
                    return;
                }
                // The static AccountSettings.codeType is written before the request goes out, so
                // it already matches this phone when the code is sent. The countdown starts before
                // sendCode so the button is locked at once, and a "CODE" failure later resets it.
                AccountSettings.codeType = CodeCountdown.codeTypeOf(phone);
                countdown.start();
                presenter.sendCode(phone);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        selectTab(false);
    }

    /**
     * Exactly one of the two layouts is visible, and the tab selected states are kept opposite to
     * each other.
     */
    private void selectTab(boolean phone) {
        byPhone = phone;
        accountLayout.setVisibility(phone ? View.GONE : View.VISIBLE);
        phoneLayout.setVisibility(phone ? View.VISIBLE : View.GONE);
        accountTab.setSelected(!phone);
        phoneTab.setSelected(phone);
    }

    /**
     * Fields are checked in order, and the first empty one (after trimming) shows its prompt and
     * sends nothing. For example, on the phone tab with a phone entered and a code of only spaces,
     * the code prompt appears and bindPhone is not called.
     */
    private void submit() {
        if (byPhone) {
            String phone = phoneEdit.getText().toString().trim();
            String code = codeEdit.getText().toString().trim();
            String pwd = phonePwdEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                showToast("请输入手机号");
            } else if (TextUtils.isEmpty(code)) {
                showToast("请输入验证码");
            } else if (TextUtils.isEmpty(pwd)) {
                showToast("请输入密码");
            } else {
                // Stored before the request so showPrompt can pass them on after success. A later
                // submit overwrites them.
                bindName = phone;
                bindPwd = pwd;
                presenter.bindPhone(phone, code, pwd);
            }
        } else {
            String account = accountEdit.getText().toString().trim();
            String pwd = pwdEdit.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                showToast("请输入帐号");
            } else if (TextUtils.isEmpty(pwd)) {
                showToast("请输入密码");
            } else {
                bindName = account;
                bindPwd = pwd;
                presenter.bindAccount(account, pwd);
            }
        }
    }

    /**
     * 绑定成功（"ACCOUNT" 或 "PHONE"）：关闭菜单，保存新帐号，提示后重新登录
     */
    @Override
    public void showPrompt(String title, String msg) {
        // The title is ignored and an empty message shows no toast. The menu is dismissed before
        // LoginManager is given the saved name and password.
        countdown.cancel();
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg);
        }
        page.listener.dismiss();
        LoginManager.getInstance().onAccountBindSuccess(bindName, bindPwd);
    }

    /**
     * 失败："CODE" 验证码发送失败，"ACTION" 帐号绑定失败，"PHONE" 手机绑定失败
     */
    @Override
    public void showFailure(String tag, String msg) {
        // Only a code-send failure resets the countdown so the user can request again; the other
        // failure tags leave it running. An empty message falls back to a generic failure toast.
        if ("CODE".equals(tag)) {
            countdown.reset();
        }
        showToast(TextUtils.isEmpty(msg) ? "绑定失败，请稍后再试" : msg);
    }

    /**
     * 验证码已发送
     */
    @Override
    public void showHint(String msg) {
        showToast(msg);
    }

    @Override
    public void onRequestClose() {
        // Cancelling the countdown stops it updating the button after the panel closes, and the
        // presenter is stopped to match the start in initView.
        countdown.cancel();
        presenter.stop();
    }
}
