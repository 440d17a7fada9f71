/*
 * Binds a new mobile number or email, or replaces one, through a SafeVerifyPresenter built with
 * the type and mode copied from the static fields at construction. The code button checks that the
 * entered account matches the type, starts the CodeCountdown and requests a code. The submit
 * button sends the entered code for verification. Replies return through showPrompt and
 * showCountdown, and a "BIND" reply unwinds the user-center stack and refreshes the page it lands
 * on.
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
 * 绑定手机或邮箱：输入帐号、获取验证码、提交。成功后回到安全中心：
 * 从 SafeSelectPanel 来的退两页，经过 SafeChangeBoundPanel 更换的退三页
 */
public class SafeBindPanel extends ActivityResultListener implements VerifyContract.VerifyView {

    /**
     * 绑定类型："mobile" 或 "email"，打开前设置
     */
    public static String bindType = "mobile";

    /**
     * 更换（旧帐号已验证）为 true，绑定为 false，打开前设置
     */
    public static boolean changeBound = false;

    private RelativeLayout backLayout;
    private TextView titleText;
    private EditText accountEdit, codeEdit;
    private Button codeButton, submitButton;
    private CodeCountdown countdown;

    /**
     * Copies of bindType and changeBound taken in the constructor, so later writes to the statics
     * do not affect a panel that is already open.
     */
    private String type;
    private boolean change;

    private VerifyContract.VerifyCallback presenter;

    public SafeBindPanel(BasePage page) {
        super(page);
        type = bindType;
        change = changeBound;
        setPresenter(new SafeVerifyPresenter(activity, this, false, type, change));
    }

    @Override
    public void setPresenter(VerifyContract.VerifyCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_user_uc_safe_bind_layout", activity), null);
        backLayout = (RelativeLayout) view.findViewById(ResourceUtil.getId("rsdk_fw_header_back_rl", activity));
        titleText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_fw_header_title_tv", activity));
        accountEdit = (EditText) view.findViewById(ResourceUtil.getId("rsdk_user_uc_sb_account_et", activity));
        codeEdit = (EditText) view.findViewById(ResourceUtil.getId("rsdk_user_uc_sb_code_et", activity));
        codeButton = (Button) view.findViewById(ResourceUtil.getId("rsdk_user_uc_sb_code_btn", activity));
        submitButton = (Button) view.findViewById(ResourceUtil.getId("rsdk_user_uc_sb_submit_btn", activity));
        return view;
    }

    @Override
    protected void initView() {
        presenter.start();
        final boolean email = "email".equals(type);
        titleText.setText((change ? "更换" : "绑定") + (email ? "邮箱" : "手机"));
        accountEdit.setHint(email ? "请输入新邮箱" : "请输入新手机号");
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
                String account = accountEdit.getText().toString().trim();
                // 帐号的形式要与绑定类型一致
                if (TextUtils.isEmpty(account) || !type.equals(CodeCountdown.codeTypeOf(account))) {
                    showToast(email ? "请输入正确的邮箱" : "请输入正确的手机号");
                    return;
                }
                // The countdown starts before the request, so the button locks at once. A "CODE"
                // failure in showPrompt unlocks it again.
                countdown.start();
                presenter.sendCode(account);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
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
    }

    @Override
    public void showBindInfo(BindInfo info) {
        // 本页不读取绑定信息
    }

    /**
     * "BIND"：绑定/更换成功，回到安全中心并刷新；"CODE"、"ERROR" 为失败
     */
    @Override
    public void showPrompt(String title, String msg) {
        if ("BIND".equals(title)) {
            countdown.cancel();
            showToast(TextUtils.isEmpty(msg) ? "绑定成功" : msg);
            // page is cast to UserCenterPanel, so this success path requires the panel to be
            // hosted by one.
            UserCenterPanel userCenter = (UserCenterPanel) page;
            // Exactly one of the two flags is true: a plain bind sets popTwoOnBack and a change
            // sets popThreeOnBack. Both are set just before handleBack.
            userCenter.popTwoOnBack = !change;
            userCenter.popThreeOnBack = change;
            userCenter.handleBack(true);
            // After going back, onShown is called on the page now on top of the stack. For
            // SafeMainPanel, that reloads the bind info.
            userCenter.getPageStack().peek().onShown();
            return;
        }
        if ("CODE".equals(title)) {
            countdown.reset();
        }
        // "ERROR" and any other title land here. Only "CODE" also unlocks the code button.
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
        // Stops the timer so no further ticks update the button after the panel closes.
        countdown.cancel();
        presenter.stop();
    }
}
