/*
 * Builds parameter maps for three server calls and passes each to HttpRequest.request with the
 * caller's ResultCallback, which receives the result. Real-name submission encrypts the user
 * fields into one value and adds common parameters, while the two activation calls carry a seconds
 * timestamp and identity fields and are signed with the app key.
 */
package com.dalterio.module.common.api;

import android.content.Context;

import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.http.HttpRequest;
import com.dalterio.framework.http.ParamsBuilder;
import com.dalterio.framework.net.ResultCallback;
import com.dalterio.framework.util.DeviceDataUtil;
import com.dalterio.module.account.data.AccountSettings;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口客户端
 */
public class ApiClient {

    /**
     * The three user fields go into one JSON object encrypted with the app key as u_info; the
     * token here comes from AccountSettings, whereas the activation calls read SdkPrefs.getToken.
     */
    public static void submitRealName(Context context, String uname, String trueName, String trueId, ResultCallback callback) {

        HashMap<String, String> params = new HashMap<>();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uname", uname);
            jsonObject.put("real_name", trueName);
            jsonObject.put("id_number", trueId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("u_info", DeviceDataUtil.encrypt(jsonObject.toString(), SdkPrefs.getAppKey(context)));
        params.put("access_token", AccountSettings.accessToken);

        ParamsBuilder.addCommonParams(context, params);

        HttpRequest.request(UrlConfig.bindIdUrl, params, callback);

    }

    public static void queryActiveStatus(Context context, String codeId, ResultCallback callback) {

        HashMap<String, String> params = new HashMap<>();
        // Unix time in seconds, e.g. 12345678 ms becomes "12345".
        params.put("tm", System.currentTimeMillis() / 1000 + "");
        params.put("app_id", SdkPrefs.getAppId(context));
        params.put("cch_id", SdkPrefs.getCchId(context));
        params.put("code_id", codeId);
        params.put("access_token", SdkPrefs.getToken(context));
        // Put last so the signature covers every entry above, including access_token, but not
        // itself.
        params.put("sign", ParamsBuilder.sign(params, SdkPrefs.getAppKey(context)));

        HttpRequest.request(UrlConfig.activeCheckUrl, params, callback);
    }

    public static void submitActiveCode(Context context, String codeId, String activeCode, ResultCallback callback) {

        HashMap<String, String> params = new HashMap<>();
        params.put("tm", System.currentTimeMillis() / 1000 + "");
        params.put("app_id", SdkPrefs.getAppId(context));
        params.put("cch_id", SdkPrefs.getCchId(context));
        params.put("code_id", codeId);
        // Same signed shape as queryActiveStatus, plus the user-entered code.
        params.put("active_code", activeCode);
        params.put("access_token", SdkPrefs.getToken(context));
        params.put("sign", ParamsBuilder.sign(params, SdkPrefs.getAppKey(context)));

        HttpRequest.request(UrlConfig.activeDoUrl, params, callback);

    }


}
