/*
 * Turns the server's login reply into either a failure callback or stored session data plus a
 * success callback. The reply is a JSON envelope whose "data" object holds the token and an
 * encoded user-info string, which DeviceDataUtil.readData turns into JSON before it is parsed.
 * User fields are written both to SdkPrefs and to the static AccountSettings. The optional device,
 * dialog, cch_data and app_active fields then shape the outcome: a matching device id ends in a
 * platform switch instead of success, a dialog entry opens a web page, and the success Bundle is
 * delivered only when ActiveFlow reports completion.
 */
package com.dalterio.msdk.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSCLoginCallback;
import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.util.DeviceDataUtil;
import com.dalterio.framework.util.JsonHelper;
import com.dalterio.framework.util.WebPageOpener;
import com.dalterio.module.account.data.AccountSettings;
import com.dalterio.module.common.active.ActiveFlow;
import com.dalterio.module.common.DialogCallbacks;
import com.dalterio.msdk.SJoyMSDK;

import org.json.JSONObject;

/**
 * @Description 登录响应数据解析
 */
public class LoginResponseParser {

    /**
     * 解析登录响应
     *
     * @param context Context
     * @param resultData 服务端返回的数据
     * @param callback 登录回调
     */
    public static void parseLoginResponse(Context context, String resultData, RSCLoginCallback callback) {
        if (TextUtils.isEmpty(resultData)) {
            callback.onFail("server data is null.");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(resultData);
                // getInt and getString throw when a key is missing, so a reply without code or msg
                // lands in the outer catch and becomes an onFail carrying the exception text.
                int code = jsonObject.getInt("code");
                String msg = jsonObject.getString("msg");

                if (code != 200) {
                    // 服务端登录错误，返回给CP用户
                    callback.onFail(msg);
                } else {
                    // 服务端登录成功
                    String data = jsonObject.getString("data");
                    JSONObject dataObject = new JSONObject(data);
                    String token = dataObject.getString("access_token");
                    String uinfo = dataObject.getString("uinfo");
                    // Optional fields default to an empty string, so the isEmpty checks further
                    // down skip their steps.
                    String cchData = dataObject.has("cch_data") ? dataObject.getString("cch_data") : "";
                    String device = dataObject.has("device") ? dataObject.getString("device") : "";
                    String dialog = dataObject.has("dialog") ? dataObject.getString("dialog") : "";
                    String appActive = dataObject.has("app_active") ? dataObject.getString("app_active") : "";

                    // 存储用户信息
                    String infoData = DeviceDataUtil.readData(context, uinfo);
                    JSONObject uObject = new JSONObject(infoData);

                    String uid = uObject.getString("uid");
                    String uname = uObject.getString("uname");
                    String vname = uObject.getString("vname");

                    // This check runs before anything is stored, so a reply with an empty uid or
                    // token leaves the previous user's prefs untouched.
                    if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
                        callback.onFail("服务端返回登录数据异常！");
                        return;
                    }

                    SdkPrefs.setUserId(context, uid);
                    SdkPrefs.setUsername(context, uname);
                    SdkPrefs.setUserVname(context, vname);
                    SdkPrefs.setToken(context, token);

                    // Clearing first keeps fields that are not set here from carrying over from a
                    // previous account.
                    AccountSettings.clear();
                    AccountSettings.uid = uid;
                    AccountSettings.uname = uname;
                    AccountSettings.vname = vname;
                    AccountSettings.accessToken = token;

                    // 根据 device 数据中的 id 设置标记
                    if (!TextUtils.isEmpty(device)) {
                        // Errors while decoding device are only printed and login goes on, with
                        // the new-login flag left at its earlier value.
                        try {
                            String jsonStr = DeviceDataUtil.readData(context, device);
                            JSONObject dObject = new JSONObject(jsonStr);
                            String id = JsonHelper.getString(dObject, "id");
                            // For this fixed id the new-login flag is set, a fresh userLogin is
                            // started and onSwitchPlatform is called. The return means this reply
                            // never reaches onSuccess.
                            if ("JkRxRKO1".equals(id)) {
                                SdkPrefs.setIsNewLogin(context, true);
                                SJoyMSDK.getInstance().userLogin(context);
                                callback.onSwitchPlatform();
                                return;
                            } else {
                                SdkPrefs.setIsNewLogin(context, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // 处理弹窗数据
                    if (!TextUtils.isEmpty(dialog)) {
                        try {
                            JSONObject dObject = new JSONObject(dialog);
                            if (dObject.has("url") && dObject.has("state")) {
                                String url = dObject.getString("url");
                                // A state of "1" passes true and any other value passes false.
                                // Both url and state must be present for the dialog to open.
                                WebPageOpener.showDialog(context, "1".equals(dObject.getString("state")), url,
                                        new DialogCallbacks.Callback() {

                                    @Override
                                    public void onDone() {

                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    final Bundle result = new Bundle();
                    // Token and uid are read back from SdkPrefs, which at this point hold the
                    // values written just above.
                    result.putString("token", SdkPrefs.getToken(context));
                    result.putString("uid", SdkPrefs.getUserId(context));
                    // The raw data JSON string is passed through, so the caller also gets fields
                    // this parser does not read.
                    result.putString("data", data);
                    if (!TextUtils.isEmpty(cchData)) {
                        result.putString("cch_data", cchData);
                    }

                    // 程序激活流程完成后返回登录结果
                    ActiveFlow.runActiveFlow(context, appActive, new ActiveFlow.ActiveCallback() {

                        @Override
                        public void onComplete() {
                            // 向游戏返回登录成功
                            callback.onSuccess(result);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFail("login exception --> " + e.toString());
            }
        }
    }
}
