/*
 * Handles phone-number registration for a RegisterPhoneView in two steps. requestCode asks
 * BindService to send a verification code. register then posts the phone, code and password to the
 * mobile registration URL, and the inherited loginCallback handles the result.
 */
package com.dalterio.module.account.presenter;

import android.app.Activity;

import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.ResultCallback;
import com.dalterio.framework.util.DeviceDataUtil;
import com.dalterio.module.account.contract.registerphone.RegisterPhonePresenter;
import com.dalterio.module.account.contract.registerphone.RegisterPhoneView;
import com.dalterio.module.account.data.BindService;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPhonePresenterImpl extends AccountPresenter implements RegisterPhonePresenter {
    private RegisterPhoneView view;

    public RegisterPhonePresenterImpl(RegisterPhoneView view) {
        this.view = view;
    }

    @Override
    public void requestCode(String phone) {
        BindService.sendCode(view.getActivity(), new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // Results are dropped unless the inherited active flag is set, so a view that is
                // no longer active gets no callbacks.
                if (active) {
                    view.onCodeSent(response.message);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (active) {
                    view.onError(msg);
                }
            }
        }, "", phone, "reg", "mobile");
    }

    @Override
    public void register(String phone, String code, String pwd) {
        Activity activity = view.getActivity();
        try {
            JSONObject json = new JSONObject();
            json.put("mobile", phone);
            json.put("code", code);
            json.put("pwd", pwd);
            // The JSON of mobile, code and pwd is encrypted with the app key from SdkPrefs before
            // it is sent; this body is built here rather than through AccountStore.
            String reqData = DeviceDataUtil.encryptData(json.toString(), SdkPrefs.getAppKey(activity));
            BindService.request(activity, UrlConfig.mobileRegUrl, reqData, loginCallback(view, pwd));
        } catch (JSONException e) {
            e.printStackTrace();
            view.onError("make request error.");
        }
    }
}
