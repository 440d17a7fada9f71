/*
 * First step of replacing a bound mobile or email. initView requests bind info, and showBindInfo
 * stores and displays the bound account. Until that value is present, the code button reloads the
 * info instead of sending a code. Once it is present, the entered account is checked against the
 * type, the countdown starts and a code is requested; the next button sends the entered code. A
 * "VERIFY" reply sets SafeBindPanel's statics, opens SAFE_BIND and sets popTwoOnBack.
 */
package com.dalterio.module.menu.panel.user;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.contract.VerifyContract;
import com.dalterio.module.floatmenu.BasePage;
import com.dalterio.module.floatmenu.UserCenterPanel;
import com.dalterio.module.menu.panel.base.ActivityResultListener;
import com.dalterio.module.model.BindInfo;

/**
 * 更换绑定第一步：显示已绑定的手机或邮箱（服务端可能打码），输入完整的当前帐号，发验证码并验证，
 * 通过后去 SafeBindPanel 绑定新的
 */
public class SafeChangeBoundPanel extends ActivityResultListener implements VerifyContract.VerifyView {

    /**
     * 要更换的类型："mobile" 或 "email"，打开前设置
     */
    public static String bindType = "mobile";

    private RelativeLayout backLayout;
    private TextView titleText, accountText;
    private EditText accountEdit, codeEdit;
    private Button codeButton, nextButton;
    private CodeCountdown countdown;

    // 已绑定的帐号
    private String boundAccount;
    /**
     * Copied from bindType in the constructor, so the presenter and the labels keep the type the
     * panel was opened with.
     */
    private String type;

    private VerifyContract.VerifyCallback presenter;

    public SafeChangeBoundPanel(BasePage page) {
        super(page);
        type = bindType;
        setPresenter(new SafeVerifyPresenter(activity, this, true, type, false));
    }

    @Override
    public void setPresenter(VerifyContract.VerifyCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_user_uc_safe_change_layout", activity), null);
        backLayout = (RelativeLayout) view.findViewById(ResourceUtil.getId("rsdk_fw_header_back_rl", activity));
        titleText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_fw_header_title_tv", activity));
        accountText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_scb_account_tv", activity));
        accountEdit = (EditText) view.findViewById(ResourceUtil.getId("rsdk_user_uc_scb_account_et", activity));
        codeEdit = (EditText) view.findViewById(ResourceUtil.getId("rsdk_user_uc_scb_code_et", activity));
        codeButton = (Button) view.findViewById(ResourceUtil.getId("rsdk_user_uc_scb_code_btn", activity));
        nextButton = (Button) view.findViewById(ResourceUtil.getId("rsdk_user_uc_scb_next_btn", activity));
        return view;
    }

    @Override
    protected void initView() {
        presenter.start();
        final boolean email = "email".equals(type);
        titleText.setText(email ? "更换邮箱" : "更换手机");
        accountEdit.setHint(email ? "请输入当前绑定的邮箱" : "请输入当前绑定的手机号");
        countdown = new CodeCountdown(codeButton);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.handleBack(true);
            }
        });
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty means the bind info has not arrived or nothing of this type is bound. In
                // either case a new load is requested and no code is sent.
                if (TextUtils.isEmpty(boundAccount)) {
                    showToast("正在读取绑定信息，请稍候");
                    presenter.loadBindInfo();
                    return;
                }
                String account = accountEdit.getText().toString().trim();
                // Only the account's form is checked here, using the "@" rule of codeTypeOf. The
                // input is not compared with boundAccount in this class.
                if (TextUtils.isEmpty(account) || !type.equals(CodeCountdown.codeTypeOf(account))) {
                    showToast(email ? "请输入当前绑定的邮箱" : "请输入当前绑定的手机号");
                    return;
                }
                countdown.start();
                presenter.sendCode(account);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码");
                    return;
                }
                presenter.verifyCode(code);
            }
        });
        // Requested at the end of setup. Until the reply arrives, code-button taps take the
        // empty-boundAccount path above.
        presenter.loadBindInfo();
    }

    @Override
    public void showBindInfo(BindInfo info) {
        // Type "email" reads info.email; any other type reads info.mobile.
        boundAccount = "email".equals(type) ? info.email : info.mobile;
        // An empty value shows the not-bound label and leaves boundAccount empty, so the code
        // button keeps taking its reload path.
        accountText.setText(TextUtils.isEmpty(boundAccount) ? "未绑定" : boundAccount);
    }

    /**
     * "VERIFY"：旧帐号验证通过，去绑定新的；其它（"CODE"、"ERROR"）为失败
     */
    @Override
    public void showPrompt(String title, String msg) {
        if ("VERIFY".equals(title)) {
            countdown.cancel();
            // SafeBindPanel reads these statics only in its constructor, so they are set before
            // openPage. changeBound = true selects that panel's three-page return.
            SafeBindPanel.bindType = type;
            SafeBindPanel.changeBound = true;
            UserCenterPanel userCenter = (UserCenterPanel) page;
            userCenter.openPage(UserCenterPanel.SAFE_BIND);
            // 已验证过，从绑定页返回时跳过本页
            userCenter.popTwoOnBack = true;
            return;
        }
        // Only a "CODE" failure unlocks the code button. Other titles just show the message, or
        // the fixed fallback when it is empty.
        if ("CODE".equals(title)) {
            countdown.reset();
        }
        showToast(TextUtils.isEmpty(msg) ? "请求失败，请稍后再试" : msg);
    }

    /**
     * 验证码已发送
     */
    @Override
    public void showCountdown(String countdownText, String targetPhone) {
        showToast(TextUtils.isEmpty(countdownText) ? "验证码已发送至" + targetPhone : countdownText);
    }

    @Override
    public void onRequestClose() {
        // Stops the timer before the presenter so no tick updates the button after close.
        countdown.cancel();
        presenter.stop();
    }
}
