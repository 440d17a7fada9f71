/*
 * Shows the user agreement in an embedded web view, and its back button goes to whichever page
 * name the static closeTarget field holds. createView puts the web view holder's view in the
 * content layout at full width and height, and bindListeners loads the agreement URL from
 * H5UrlConfig.
 */
package com.dalterio.module.account.page;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalterio.framework.config.H5UrlConfig;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.webview.SdkWebViewHolder;
import com.dalterio.module.account.LoginPageManager;
import com.dalterio.module.account.page.base.BasePage;

public class UserAgreementPage extends BasePage<UserAgreementPage> {

    /**
     * Static page name read when back is pressed; RegisterPhonePage sets it to the phone page
     * before showing this page, so callers set it before navigating here.
     */
    public static String closeTarget;

    private ImageView backButton;
    private RelativeLayout containerLayout;
    private RelativeLayout contentLayout;
    private SdkWebViewHolder webViewHolder;

    public UserAgreementPage(Activity activity, LoginPageManager pageManager) {
        super(activity, pageManager);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayout("rsdk_user_user_agreement_layout", activity), null);
        backButton = view.findViewById(ResourceUtil.getId("rsdk_user_user_agreement_back_btn", activity));
        contentLayout = view.findViewById(ResourceUtil.getId("rsdk_user_user_agreement_content_rl", activity));
        containerLayout = view.findViewById(ResourceUtil.getId("rsdk_user_user_agreement_container_rl", activity));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webViewHolder = new SdkWebViewHolder(activity);
        contentLayout.addView(webViewHolder.getHolderView(), params);
        return view;
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageManager.showPage(closeTarget);
            }
        });
        // The URL is loaded again each time listeners are bound, after the back handler is set.
        webViewHolder.loadUrl(H5UrlConfig.userAgreementUrl);
    }
}
