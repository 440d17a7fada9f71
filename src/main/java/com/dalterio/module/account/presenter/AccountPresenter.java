/*
 * Gives presenters an active flag: start sets it, load clears it, and request callbacks that
 * finish after load are dropped. loginCallback passes a login or register reply, together with the
 * password, to LoginManager along with the dialog's login flow. It dismisses the dialog on success
 * and reports failure both as a toast and to LoginManager.
 */
package com.dalterio.module.account.presenter;

import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.ResultCallback;
import com.dalterio.module.account.LoginDialog;
import com.dalterio.module.account.LoginManager;
import com.dalterio.module.account.contract.PageView;

/**
 * 登录框页面的 presenter 基类：页面销毁（load）后不再处理接口返回
 */
abstract class AccountPresenter {
    /**
     * False until start is called, so a presenter that was never started ignores all replies.
     */
    protected boolean active;

    public void start() {
        active = true;
    }

    public void load() {
        active = false;
    }

    // 登录/注册返回的登录数据交给 LoginManager 处理，成功后关闭登录框
    protected ResultCallback loginCallback(final PageView view, final String pwd) {
        return new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // Checked when the reply arrives; a reply that comes after load is ignored
                // entirely.
                if (!active) {
                    return;
                }
                final LoginDialog dialog = view.getPageManager().getDialog();
                LoginManager.getInstance().handleLoginResponse(view.getActivity(), response.data, pwd, dialog.loginFlow,
                        new LoginManager.LoginListener() {
                            @Override
                            public void onSuccess() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onFailed(String errMsg) {
                                view.showToast(errMsg);
                                // The failure is shown to the user and also passed on, with the
                                // same login flow that was used for the request.
                                LoginManager.getInstance().onLoginFail(view.getActivity(), errMsg, dialog.loginFlow);
                            }
                        });
            }

            @Override
            public void onFailure(int code, String msg) {
                if (active) {
                    view.showToast(msg);
                }
            }
        };
    }
}
