/*
 * Shows the last stop of password recovery when the looked-up account has neither a mobile nor an
 * email binding. The back button returns to the account-name step, and the service button opens
 * the customer service web page from the activity. It keeps no state of its own and makes no
 * server call.
 */
package com.dalterio.module.account.page;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.dalterio.framework.config.H5UrlConfig;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.util.WebPageOpener;
import com.dalterio.module.account.LoginPageManager;
import com.dalterio.module.account.page.base.BasePage;

/**
 * 找回密码：帐号未绑定手机/邮箱，只能联系客服
 */
public class PwdCannotPage extends BasePage {

    private ImageButton backButton;
    private Button serviceButton;

    public PwdCannotPage(Activity activity, LoginPageManager pageManager) {
        super(activity, pageManager);
    }

    @Override
    protected View createView() {
        View root = LayoutInflater.from(activity).inflate(ResourceUtil.getLayout("rsdk_user_find_pwd_cannot_layout", activity), null);
        backButton = root.findViewById(ResourceUtil.getId("rsdk_user_fpcn_back_ibtn", activity));
        serviceButton = root.findViewById(ResourceUtil.getId("rsdk_user_fpcn_service_btn", activity));
        return root;
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the first recovery step, where a different account name can be
                // entered.
                pageManager.showPage(LoginPageManager.PWD_MAIN_PAGE);
            }
        });
        serviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebPageOpener.open(activity, H5UrlConfig.kfUrl);
            }
        });
    }
}
