/*
 * Resets a password using the token obtained from the code check. It builds a JSON body of user
 * name, new password and token, encrypts it with the app key and posts it to the change-password
 * URL. Success and failure reach the FindPwdView only while the presenter is active. A JSON build
 * error is reported to the view at once, without that check.
 */
package com.dalterio.module.account.presenter;

import android.app.Activity;

import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.ResultCallback;
import com.dalterio.framework.util.DeviceDataUtil;
import com.dalterio.module.account.contract.findpwd.FindPwdPresenter;
import com.dalterio.module.account.contract.findpwd.FindPwdView;
import com.dalterio.module.account.data.BindService;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdPresenterImpl extends AccountPresenter implements FindPwdPresenter {
    private FindPwdView view;

    public FindPwdPresenterImpl(FindPwdView view) {
        this.view = view;
    }

    // 凭验证码校验得到的 token 重设密码
    @Override
    public void resetPassword(String userName, String newPwd, String token) {
        Activity activity = view.getActivity();
        try {
            JSONObject json = new JSONObject();
            json.put("uname", userName);
            json.put("pwd", newPwd);
            json.put("token", token);
            // Encrypted with the app key from SdkPrefs, the same way PwdCheckPage builds its check
            // request.
            String reqData = DeviceDataUtil.encryptData(json.toString(), SdkPrefs.getAppKey(activity));
            BindService.request(activity, UrlConfig.changePwdUrl, reqData, new ResultCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    // Replies that arrive after load are dropped, so a page torn down mid-request
                    // is not updated.
                    if (active) {
                        view.onResetSuccess(response.message);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    if (active) {
                        view.onResetError(msg);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // Reported synchronously, before any request has been sent.
            view.onResetError("make request error.");
        }
    }
}
