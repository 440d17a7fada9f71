/*
 * Drives the code-based steps of the security pages. It sends a verification code to one account,
 * then submits the code the user typed for that same account, and reports each outcome to the view
 * as a tagged prompt. The three constructor flags fix which server call verifyCode makes. The
 * account field links the two steps, so sendCode must run before verifyCode. Bind info is loaded
 * on its own path and parsed into a BindInfo whose missing keys stay null.
 */
package com.dalterio.module.menu.panel.user;

import android.app.Activity;

import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.ResultCallback;
import com.dalterio.module.account.data.AccountSettings;
import com.dalterio.module.account.data.BindService;
import com.dalterio.module.contract.VerifyContract;
import com.dalterio.module.floating.api.AccountApi;
import com.dalterio.module.model.BindInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全中心验证码业务，SafeChangeBoundPanel（验证已绑定的手机/邮箱）和 SafeBindPanel（绑定或更换）共用。
 * loadBindInfo 读绑定信息 → showBindInfo；sendCode 发验证码 → showCountdown(提示, 帐号)；
 * verifyCode 验证旧帐号的验证码（"VERIFY"）或绑定/更换（"BIND"）→ showPrompt；失败 showPrompt("CODE"/"ERROR", msg)
 */
class SafeVerifyPresenter implements VerifyContract.VerifyCallback {

    private Activity activity;
    private VerifyContract.VerifyView listener;

    // true：验证已绑定的帐号；false：绑定 bindType 的新帐号（change 为 true 时为更换）
    private boolean checkOld;
    private String bindType;
    private boolean change;

    // 验证码发往的帐号
    private String account;

    SafeVerifyPresenter(Activity activity, VerifyContract.VerifyView listener, boolean checkOld, String bindType, boolean change) {
        this.activity = activity;
        this.listener = listener;
        this.checkOld = checkOld;
        this.bindType = bindType;
        this.change = change;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void sendCode(final String phone) {
        account = phone;
        // The code type is written to the shared AccountSettings before the request and is also
        // passed as the request's last argument.
        AccountSettings.codeType = CodeCountdown.codeTypeOf(phone);
        // The send purpose is "check" when verifying the old account and "bind" otherwise,
        // matching the branch verifyCode will take with the same checkOld flag.
        BindService.sendCode(activity, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                listener.showCountdown(response.message, phone);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.showPrompt("CODE", errorMsg);
            }
        }, phone, checkOld ? "check" : "bind", AccountSettings.codeType);
    }

    @Override
    public void verifyCode(String code) {
        if (account == null) {
            onError("请先获取验证码");
            return;
        }
        // checkOld takes priority over change: with both true, the old account is only checked,
        // and the success prompt is tagged "VERIFY" instead of "BIND".
        if (checkOld) {
            AccountApi.checkCode(activity, account, code, result("VERIFY"));
        } else if (change) {
            AccountApi.changeContact(activity, bindType, account, code, result("BIND"));
        } else {
            AccountApi.bindContact(activity, bindType, account, code, result("BIND"));
        }
    }

    @Override
    public void loadBindInfo() {
        AccountApi.getBindInfo(activity, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.data);
                    BindInfo info = new BindInfo();
                    // Each key is optional. A missing key leaves its field null instead of failing
                    // the whole parse.
                    info.mobile = jsonObject.has("mobile") ? jsonObject.getString("mobile") : null;
                    info.email = jsonObject.has("email") ? jsonObject.getString("email") : null;
                    info.id = jsonObject.has("id") ? jsonObject.getString("id") : null;
                    listener.showBindInfo(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not a JSON object is reported with the response's own message
                    // under the "ERROR" tag.
                    onError(response.message);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                onError(errorMsg);
            }
        });
    }

    @Override
    public void onError(String message) {
        listener.showPrompt("ERROR", message);
    }

    private ResultCallback result(final String tag) {
        return new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // A transport success still counts as a failure unless the body code is 200, so
                // the view then receives "ERROR" instead of the caller's tag.
                if (response.code != 200) {
                    onError(response.message);
                    return;
                }
                listener.showPrompt(tag, response.message);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                onError(errorMsg);
            }
        };
    }
}
