/*
 * Sends account requests: login, a real-name status query and verification-code requests, all
 * funnelled through one private request method. That method adds the encrypted body as u_info when
 * present, appends common parameters, posts through HttpRequest and screens responses by their
 * code before the caller sees them. Calls made after sign-in read accessToken and uname from
 * AccountSettings, so those fields must be filled first.
 */
package com.dalterio.module.account.data;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.http.HttpRequest;
import com.dalterio.framework.http.ParamsBuilder;
import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.ResultCallback;
import com.dalterio.module.account.AccountStore;

import org.json.JSONException;

import java.util.HashMap;

/**
 * 帐号相关接口：登录、实名状态上报、验证码等
 */
public class BindService {

    // 登录（自动登录与登录页共用），checkType："1" 本机首次登录，"2" 其它
    public static void bindAccount(Activity activity, ResultCallback callback, String reqData, String checkType) {
        HashMap<String, String> params = new HashMap<>();
        // Login goes to loginUrl with check_type and the caller-built request body.
        params.put("check_type", checkType);
        request(activity, UrlConfig.loginUrl, reqData, params, callback);
    }

    public static void queryIdentifyState(Activity activity, ResultCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // No body is sent, so only the token and the common parameters go out.
        params.put("access_token", AccountSettings.accessToken);
        request(activity, UrlConfig.identifyReportUrl, null, params, callback);
    }

    // 已登录帐号的验证码（如绑定），type 为用途，codeType 为 "email" 时发邮件，否则发短信
    public static void sendCode(Activity activity, ResultCallback callback, String account, String type, String codeType) {
        HashMap<String, String> params = new HashMap<>();
        // Uses the signed-in account's token and uname; the public overload for codes before
        // sign-in sends neither.
        params.put("access_token", AccountSettings.accessToken);
        sendCode(activity, callback, AccountSettings.uname, account, type, codeType, params);
    }

    // 登录前的验证码（注册 reg、找回密码 find）
    public static void sendCode(Context context, ResultCallback callback, String uname, String account, String type, String codeType) {
        sendCode(context, callback, uname, account, type, codeType, new HashMap<String, String>());
    }

    private static void sendCode(Context context, ResultCallback callback, String uname, String account, String type, String codeType,
                                 HashMap<String, String> params) {
        String reqData;
        try {
            // The body is built from uname and the target account. If that fails, onFailure(-1,
            // ...) is called at once and no request is made.
            reqData = AccountStore.buildBindBody(context, uname, account);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFailure(-1, "make request error.");
            return;
        }
        params.put("type", type);
        // Any codeType other than "email", including null, uses the mobile code URL.
        String url = "email".equals(codeType) ? UrlConfig.emailVcodeUrl : UrlConfig.mobileVcodeUrl;
        request(context, url, reqData, params, callback);
    }

    public static void request(Context context, String url, String reqData, ResultCallback callback) {
        // Starts from an empty parameter map.
        request(context, url, reqData, new HashMap<String, String>(), callback);
    }

    // u_info 为加密的请求数据；返回码不是 200 时按失败回调
    private static void request(Context context, String url, String reqData, HashMap<String, String> params, final ResultCallback callback) {
        // Empty or null bodies are left out rather than sent as an empty u_info.
        if (!TextUtils.isEmpty(reqData)) {
            params.put("u_info", reqData);
        }
        ParamsBuilder.addCommonParams(context, params);
        HttpRequest.request(url, params, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (response.code == 200) {
                    callback.onSuccess(response);
                } else {
                    // E.g. a reply with code 1001 reaches the caller as onFailure(1001, its
                    // message).
                    callback.onFailure(response.code, response.message);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Transport-level failures pass through unchanged.
                callback.onFailure(code, msg);
            }
        });
    }
}
