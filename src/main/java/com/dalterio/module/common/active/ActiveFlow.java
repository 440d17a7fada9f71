/*
 * Decides whether the user must enter an activation code before continuing, and every path ends
 * either in the callback's onComplete or in the activation dialog, which is handed the callback.
 * runActiveFlow decodes the app's activation config and, if activation is switched on, asks the
 * server through ApiClient.queryActiveStatus whether this code id is already active. A bad local
 * config skips activation, while any failed or malformed server answer shows the dialog.
 */
package com.dalterio.module.common.active;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.log.SdkLogger;
import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.ResultCallback;
import com.dalterio.framework.util.DeviceDataUtil;
import com.dalterio.framework.view.dialog.BounceEnter.BounceTopEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.common.ActivationDialog;
import com.dalterio.module.common.api.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激活码流程
 */
public class ActiveFlow {
    static final String TAG = "Active";

    public interface ActiveCallback {
        void onComplete();
    }

    public static void runActiveFlow(final Context context, String appActive, final ActiveCallback callback) {
        // A null or empty config means there is nothing to activate, so the flow completes without
        // decoding.
        if (TextUtils.isEmpty(appActive)) {
            callback.onComplete();
            return;
        }

        String activeInfo = DeviceDataUtil.decode(context, appActive);
        SdkLogger.log(TAG, "doActiveFlow. --> " + activeInfo);
        try {
            JSONObject jsonObject = new JSONObject(activeInfo);
            String state = jsonObject.getString("state");
            final String gameUrl = jsonObject.getString("url");
            final String aQqKey = jsonObject.getString("a_qq_group_key");
            // These values are discarded, but getString throws when a key is absent, so a config
            // missing any of them falls to the outer catch and completes.
            jsonObject.getString("i_qq_group_key");
            jsonObject.getString("i_qq_group_num");
            jsonObject.getString("start");
            jsonObject.getString("end");
            final String codeId = jsonObject.getString("code_id");
            // State "0" or empty switches activation off; any other value, such as "1", starts the
            // server check for code_id.
            if (TextUtils.isEmpty(state) || state.equals("0")) {
                callback.onComplete();
            } else {
                ApiClient.queryActiveStatus(context, codeId, new ResultCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        String respBodyString = response.body;
                        String respActive = DeviceDataUtil.decode(context, respBodyString);
                        try {
                            JSONObject jsonObj = new JSONObject(respActive);
                            String active = jsonObj.getString("active");
                            // uid is not used, but if it is absent the call throws and the catch
                            // shows the dialog.
                            jsonObj.getString("uid");
                            // Only an "active" value of exactly "1" lets the user through; "0",
                            // empty or anything else shows the dialog.
                            if (!TextUtils.isEmpty(active) && active.equals("1")) {
                                callback.onComplete();
                            } else {
                                showActiveDialog(context, codeId, gameUrl, aQqKey, callback);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SdkLogger.log(TAG, "check active exception. --> " + e.toString());
                            showActiveDialog(context, codeId, gameUrl, aQqKey, callback);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        SdkLogger.log(TAG, "check active onFailHandle. --> " + errorMsg);
                        // An unreachable server never counts as activated; the dialog is shown
                        // instead.
                        showActiveDialog(context, codeId, gameUrl, aQqKey, callback);
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
            SdkLogger.log(TAG, "parse appActive exception. --> " + e.toString());
            // A malformed local config completes the flow rather than blocking the user.
            callback.onComplete();
        }

    }

    public static void showActiveDialog(Context context, String codeId, String gameUrl, String aqqGroupKey, ActiveCallback callback) {
        // The Context is cast to Activity, so callers must pass an Activity or this throws
        // ClassCastException.
        new ActivationDialog((Activity) context, codeId, gameUrl, aqqGroupKey, callback)
                .showAnim(new BounceTopEnter())
                .dismissAnim(new ZoomOutExit())
                .show();
    }
}
