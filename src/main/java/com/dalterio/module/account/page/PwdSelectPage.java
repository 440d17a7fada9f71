/*
 * Second step of password recovery: for each of mobile and email, it shows a button labelled with
 * a resource string plus the masked value, but only when that value is non-empty. Choosing one
 * writes the code type and masked value to PwdCheckPage's static fields and replaces this page
 * with the check page. The static fields here are filled by PwdMainPage and are also read by
 * PwdCheckPage and its next step.
 */
package com.dalterio.module.account.page;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.LoginPageManager;
import com.dalterio.module.account.page.base.BasePage;

/**
 * 找回密码第二步：选择用绑定的手机或邮箱验证
 */
public class PwdSelectPage extends BasePage {

    // 由 PwdMainPage 查询帐号后设置（手机/邮箱为服务端打码后的显示值）
    public static String userName;
    public static String loginName;
    public static String mobile;
    public static String email;

    private ImageButton backButton;
    private Button mobileButton;
    private Button emailButton;

    public PwdSelectPage(Activity activity, LoginPageManager pageManager) {
        super(activity, pageManager);
    }

    @Override
    protected View createView() {
        View root = LayoutInflater.from(activity).inflate(ResourceUtil.getLayout("rsdk_user_find_pwd_select_layout", activity), null);
        backButton = root.findViewById(ResourceUtil.getId("rsdk_user_fpsl_back_ibtn", activity));
        mobileButton = root.findViewById(ResourceUtil.getId("rsdk_user_fpsl_mobile_btn", activity));
        emailButton = root.findViewById(ResourceUtil.getId("rsdk_user_fpsl_email_btn", activity));
        return root;
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageManager.showPage(LoginPageManager.PWD_MAIN_PAGE);
            }
        });
        // The values are read at bind time, so visibility follows whatever PwdMainPage stored
        // last.
        bindTarget(mobileButton, "mobile", mobile, "rsdk_user_find_pwd_by_mobile");
        bindTarget(emailButton, "email", email, "rsdk_user_find_pwd_by_email");
    }

    /**
     * For an empty target it hides the button and attaches no listener. Otherwise it sets the
     * button visible again, because a button hidden on an earlier bind would stay GONE.
     */
    private void bindTarget(Button button, final String codeType, final String target, String textName) {
        if (TextUtils.isEmpty(target)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(ResourceUtil.getString(textName, activity) + target);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both statics are written before the replace so the check page's bind reads the
                // chosen channel.
                PwdCheckPage.codeType = codeType;
                PwdCheckPage.target = target;
                pageManager.replacePage(LoginPageManager.PWD_CHECK_PAGE);
            }
        });
    }
}
