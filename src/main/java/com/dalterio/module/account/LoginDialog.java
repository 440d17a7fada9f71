/*
 * Hosts the login pages inside a dialog. It inflates a root layout, gives its content area to
 * LoginPageManager and opens the page chosen by message. The back key walks a fixed map of page
 * names. Cancelling clears LoginManager's active-flow flag and calls onCancel on either the login
 * or the switch-account callback, as loginFlow selects. Dismissing also destroys all pages.
 */
package com.dalterio.module.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.account.page.UserAgreementPage;

public class LoginDialog extends BaseDialog<LoginDialog> {
    private TextView noticeView;
    private RelativeLayout contentLayout;
    private LoginPageManager pageController;
    private String message;
    /**
     * True routes a cancel to loginCallback, false to switchCallback.
     */
    public boolean loginFlow = true;
    private View rootView;

    public LoginDialog(Activity context, String message, boolean loginFlow) {
        super(context, true);
        this.message = message;
        this.loginFlow = loginFlow;
    }


    @Override
    public View onCreateView() {
        rootView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("rsdk_user_main_layout", mContext), null);
        contentLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getViewId("rsdk_user_ml_content_rl", mContext));
        noticeView = (TextView) rootView.findViewById(ResourceUtil.getViewId("rdsk_user_ml_notice_tv", mContext));
        // pageController exists only after onCreateView, so dismiss and handleBack depend on the
        // view having been created.
        pageController = new LoginPageManager((Activity) mContext, this, contentLayout);
        pageController.replacePage(message);
        return rootView;
    }

    @Override
    public void setUiBeforeShow() {
        // Touches outside do not close the dialog, but the back key can still cancel it.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the back key-down goes to handleBack. When it returns false, the event is
                // left to the dialog's default back handling, which with setCancelable(true) can
                // cancel the dialog and reach the cancel listener below.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return handleBack();
                }
                return false;
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Both branches clear the active flag before calling their callback's onCancel.
                if (loginFlow) {
                    LoginManager.getInstance().setLoginFlowActive(false);
                    LoginManager.getInstance().loginCallback.onCancel("登录取消！");
                } else {
                    LoginManager.getInstance().setLoginFlowActive(false);
                    LoginManager.getInstance().switchCallback.onCancel("切换帐号取消!");
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        pageController.destroyAllPages();
    }

    /**
     * Navigates back to the previous page; returns false when the current page has no back target.
     */
    private boolean handleBack() {
        // Walks one step back per call. For example, pwdCheck goes to pwdSelect, then pwdMain,
        // then login. From login or any unlisted page it returns false so the press is not
        // consumed.
        boolean isConsume = true;
        // currentPage must be non-null, since equals is called on it; the agreement page returns
        // to whatever page UserAgreementPage.closeTarget names.
        if (pageController.currentPage.equals("agreement")) {
            pageController.showPage(UserAgreementPage.closeTarget);
        } else if (pageController.currentPage.equals("phone") || pageController.currentPage.equals("account")) {
            pageController.showPage("login");
        } else if (pageController.currentPage.equals("pwdMain")) {
            pageController.showPage("login");
        } else if (pageController.currentPage.equals("pwdCannot")) {
            pageController.showPage("pwdMain");
        } else if (pageController.currentPage.equals("pwdSelect")) {
            pageController.showPage("pwdMain");
        } else if (pageController.currentPage.equals("pwdCheck")) {
            pageController.showPage("pwdSelect");
        } else if (pageController.currentPage.equals("pwdSet")) {
            pageController.showPage("pwdSelect");
        } else {
            isConsume = false;
        }
        return isConsume;
    }
}
