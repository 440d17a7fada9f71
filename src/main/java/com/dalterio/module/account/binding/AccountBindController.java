/*
 * Turns the account-binding screen's actions into BindService and AccountApi requests, and reports
 * each outcome to the ResetView given at construction. sendCode asks for a verification code for
 * the "bind" purpose, and bindAccount and bindPhone submit credentials. Each callback maps its
 * result to showHint, showPrompt or showFailure, with a tag (CODE, ACTION, ACCOUNT, PHONE) that
 * tells the view which step it came from. The lifecycle hooks hold no state and do nothing.
 */
package com.dalterio.module.account.binding;

import android.app.Activity;

import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.ResultCallback;
import com.dalterio.module.account.data.AccountSettings;
import com.dalterio.module.account.data.BindService;
import com.dalterio.module.contract.ResetContract;
import com.dalterio.module.floating.api.AccountApi;


/**
 * 账号绑定-业务层处理
 */

public class AccountBindController implements ResetContract.ResetCallback {

    private Activity activity;
    private ResetContract.ResetView listener;

    public AccountBindController(Activity activity, ResetContract.ResetView listener) {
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
    public void sendCode(final String account) {
        // This callback has no code check, so any response that reaches onSuccess shows its
        // message as a hint, whatever response.code holds. The code type comes from the shared
        // AccountSettings.codeType value.
        BindService.sendCode(activity, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                listener.showHint(response.message);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.showFailure("CODE", errorMsg);
            }
        }, account, "bind", AccountSettings.codeType);
    }

    @Override
    public void bindAccount(String account, String password) {
        AccountApi.bindAccount(activity, account, password, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // A delivered reply whose code is not 200 is handled like a transport failure and
                // shows the server's message. The ACCOUNT prompt appears only for 200.
                if (response.code != 200) {
                    listener.showFailure("ACTION", response.message);
                    return;
                }
                listener.showPrompt("ACCOUNT", response.message);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.showFailure("ACTION", errorMsg);
            }
        });
    }

    @Override
    public void bindPhone(String phone, String code, String password) {
        // Unlike bindAccount, both the failure and the success prompt carry the same PHONE tag, so
        // the view tells them apart only by which method it receives.
        AccountApi.bindPhone(activity, phone, code, password, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (response.code != 200) {
                    listener.showFailure("PHONE", response.message);
                    return;
                }
                listener.showPrompt("PHONE", response.message);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.showFailure("PHONE", errorMsg);
            }
        });
    }
}
