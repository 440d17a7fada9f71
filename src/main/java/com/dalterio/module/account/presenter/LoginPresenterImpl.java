/*
 * Drives account-name login and registration for a LoginView. Each call builds the request body
 * from the name and password with AccountStore and sends it through BindService. The outcome goes
 * to the inherited loginCallback, which also gets the password. A JSON failure while building the
 * body stops the request before it reaches the network and is shown as a toast instead.
 */
package com.dalterio.module.account.presenter;

import android.app.Activity;

import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.module.account.AccountStore;
import com.dalterio.module.account.contract.login.LoginPresenter;
import com.dalterio.module.account.contract.login.LoginView;
import com.dalterio.module.account.data.BindService;

import org.json.JSONException;

public class LoginPresenterImpl extends AccountPresenter implements LoginPresenter {
    private LoginView view;

    public LoginPresenterImpl(LoginView view) {
        this.view = view;
    }

    @Override
    public void login(String name, String pwd) {
        Activity activity = view.getActivity();
        // The stored login counter picks the check type: a value of "0" gives "1", and any other
        // value gives "2".
        String checkType = SdkPrefs.getRsdkSdkLoginTimes(activity).equals("0") ? "1" : "2";
        try {
            String reqData = AccountStore.buildLoginBody(activity, name, pwd);
            BindService.bindAccount(activity, loginCallback(view, pwd), reqData, checkType);
        } catch (JSONException e) {
            e.printStackTrace();
            view.showToast("make request error.");
        }
    }

    @Override
    public void register(String name, String pwd) {
        Activity activity = view.getActivity();
        try {
            String reqData = AccountStore.buildLoginBody(activity, name, pwd);
            BindService.request(activity, UrlConfig.accountRegUrl, reqData, loginCallback(view, pwd));
        } catch (JSONException e) {
            e.printStackTrace();
            view.showToast("make request error.");
        }
    }
}
