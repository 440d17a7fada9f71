/*
 * Serves the user account info screen: each SettingsCallback method sends one AccountApi request
 * and turns the reply into a model object (SettingItem, ShareItem, Credentials) or a boolean for
 * the SettingsView. Failures reach the view through showFailure with a tag naming the request. The
 * message is null except for sign-in, which passes on the transport's error text. The presenter
 * keeps only the activity and view references, and nothing ties one request to another.
 */
package com.dalterio.module.account.binding;

import android.app.Activity;

import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.ResultCallback;
import com.dalterio.module.contract.SettingsContract;
import com.dalterio.module.floating.api.AccountApi;
import com.dalterio.module.model.Credentials;
import com.dalterio.module.model.SettingItem;
import com.dalterio.module.model.ShareItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户账号信息界面-业务层处理
 */

public class AccountInfoPresenter implements SettingsContract.SettingsCallback {

    /**
     * Fetches account data through AccountApi and hands parsed results or failures to the
     * SettingsView. Each handler calls a different endpoint.
     */
    private Activity activity;
    private SettingsContract.SettingsView listener;

    public AccountInfoPresenter(Activity activity, SettingsContract.SettingsView listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Loads VIP info and shows it as a SettingItem. A response with a code other than 200 is
     * dropped silently, so the view gets neither an item nor a failure.
     */
    @Override
    public void loadVipInfo() {
        AccountApi.getVipInfo(activity, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (response.code != 200) {
                    return;
                }
                try {
                    // getString throws if any one key is missing. A single absent field
                    // therefore discards the whole item and reports the "VIP" failure instead.
                    JSONObject jsonObject = new JSONObject(response.data);
                    SettingItem item = new SettingItem();
                    item.balance = jsonObject.getString("balance");
                    item.totalMoney = jsonObject.getString("total_money");
                    item.diffMoney = jsonObject.getString("diff_money");
                    item.vipLevel = jsonObject.getString("vip_level");
                    item.upperLevel = jsonObject.getString("upper_level");
                    // The key read here is "precent", which differs from the field name percent.
                    // The lookup has to match the server's key exactly, or getString throws.
                    item.percent = jsonObject.getString("precent");
                    item.balanceScore = jsonObject.getString("balance_score");
                    listener.showSettingItem(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures and request failures both report VIP with a null message, so
                    // the view cannot tell them apart.
                    listener.showFailure("VIP", null);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.showFailure("VIP", null);
            }
        });
    }

    /**
     * Checks sign-in status and passes the result to showSignedIn.
     */
    @Override
    public void checkSignIn() {
        AccountApi.checkSignIn(activity, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // A non-200 reply returns without calling showSignedIn. Only a failed request
                // reaches the view from this method.
                if (response.code != 200) {
                    return;
                }

                // Only the exact string "true" counts as signed in. Null, "TRUE" or "1" all give
                // false.
                boolean sign = "true".equals(response.data);
                listener.showSignedIn(sign);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.showFailure("CHECK_SIGN_IN", null);
            }
        });
    }

    @Override
    public void signIn() {
        AccountApi.signIn(activity, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // Non-200 replies are dropped here, so the hint appears only on 200 and a server
                // rejection message is not shown.
                if (response.code != 200) {
                    return;
                }
                listener.showHint(response.message);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // This is the only handler in this presenter that passes the transport's error
                // text to showFailure.
                listener.showFailure("SIGN_IN", errorMsg);
            }
        });
    }

    @Override
    public void loadBaseInfo() {
        AccountApi.getBaseInfo(activity, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (response.code != 200) {
                    return;
                }
                try {
                    // Both avatar and nickname are required. If either is missing, getString
                    // throws and BASE_INFO is reported instead of a partial item.
                    JSONObject jsonObject = new JSONObject(response.data);
                    ShareItem item = new ShareItem();
                    item.avatar = jsonObject.getString("avatar");
                    item.nickname = jsonObject.getString("nickname");
                    listener.showShareItem(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.showFailure("BASE_INFO", null);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.showFailure("BASE_INFO", null);
            }
        });
    }

    @Override
    public void loadBindInfo() {
        AccountApi.getBindInfo(activity, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // No response code is checked here, so every reply's data is parsed. If it is not
                // JSON object text, the constructor throws and BIND_INFO is reported. An empty
                // object {} still yields a Credentials with all three fields unset.
                try {
                    Credentials item = new Credentials();
                    JSONObject jsonObject = new JSONObject(response.data);
                    // Keys are optional. Absent ones leave the Credentials field unset.
                    if(jsonObject.has("mobile")){
                        item.mobile = jsonObject.getString("mobile");
                    }
                    if(jsonObject.has("email")){
                        item.email = jsonObject.getString("email");
                    }
                    if(jsonObject.has("id")){
                        item.id = jsonObject.getString("id");
                    }
                    listener.showCredentials(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.showFailure("BIND_INFO", null);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.showFailure("BIND_INFO", null);
            }
        });
    }
}
