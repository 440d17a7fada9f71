/*
 * Entry point the game calls for the self-run flow. It forwards launch, login, account switch,
 * payment and exit to the module managers, and ties the floating ball and the online connection to
 * the login state. init must run first, because it stores the Activity and creates the
 * FloatingManager that login, logout, lifecycle calls and account settings rely on; before init
 * and after onDestroy, the floating-ball steps are skipped. Payment first creates an order over
 * HTTP and only then opens the pay page.
 */
package com.dalterio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.device.DeviceInfo;
import com.dalterio.framework.http.HttpRequest;
import com.dalterio.framework.http.ParamsBuilder;
import com.dalterio.framework.log.SdkLogger;
import com.dalterio.module.account.LoginManager;
import com.dalterio.module.exit.ExitManager;
import com.dalterio.module.floating.FloatingManager;
import com.dalterio.module.launch.LaunchManager;
import com.dalterio.module.online.OnlineClient;
import com.dalterio.module.pay.PayLauncher;
import com.dalterio.msdk.model.constant.MsdkConstant;
import com.dalterio.sdk.model.PayOrderInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 自有流程（S流程）入口：启动、登录、切换、支付、退出、浮球和在线连接都由这里开始
 */
public class SJoySdkCore {

    private static final String LOG_TAG = "SJoySdk";

    private static SJoySdkCore instance;

    /**
     * Set on every init and used as the context when connecting and disconnecting the online
     * client.
     */
    private Activity activity;
    private FloatingManager floatingManager;

    private SJoySdkCore() {

    }

    public static synchronized SJoySdkCore getInstance() {
        if (instance == null) {
            instance = new SJoySdkCore();
        }
        return instance;
    }

    /**
     * 初始化：建立浮球管理，清空上次会话后回调初始化成功
     */
    public void init(Context context, String appKey, RSResultCallback callback) {
        // Because of this cast, init needs an Activity context; any other Context throws
        // ClassCastException.
        activity = (Activity) context;
        // A repeated init destroys the previous floating ball before it creates a new one for the
        // new Activity.
        if (floatingManager != null) {
            floatingManager.destroy();
        }
        floatingManager = new FloatingManager(activity);
        LaunchManager.getInstance().start(context, callback);
    }

    // 用户在SDK内注销（设置页切换帐号、绑定或实名成功后）时回调
    public void setLogoutCallback(RSResultCallback callback) {
        LoginManager.getInstance().setResultCallback(callback);
    }

    public void login(Context context, RSActionCallback callback) {
        LoginManager.getInstance().startLogin((Activity) context, afterLogin(callback));
    }

    public void switchAccount(Context context, RSActionCallback callback) {
        LoginManager.getInstance().startSwitchAccount((Activity) context, afterLogin(callback));
    }

    /**
     * 登录或切换成功后连接在线服务并显示浮球，再把结果交给游戏
     */
    private RSActionCallback afterLogin(final RSActionCallback callback) {
        // Only success gets extra work; failure and cancel messages reach the game unchanged.
        return new RSActionCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                // The online connection and the floating ball are set up before the game's
                // onSuccess runs, so they are already in place when the game reacts to the login.
                OnlineClient.getInstance().connect(activity);
                if (floatingManager != null) {
                    floatingManager.showIfNeeded();
                }
                callback.onSuccess(bundle);
            }

            @Override
            public void onFailed(String msg) {
                callback.onFailed(msg);
            }

            @Override
            public void onCancel(String msg) {
                callback.onCancel(msg);
            }
        };
    }

    // 由LoginManager.logout()调用，结果由其回调给游戏
    public void logoutSdk() {
        // Undoes the login-time setup from afterLogin by disconnecting online and hiding the ball,
        // and also dismisses FloatingManager's static dialog.
        OnlineClient.getInstance().disconnect(activity);
        if (floatingManager != null) {
            floatingManager.hideFloat();
        }
        FloatingManager.dismissDialog();
    }

    // 打开用户中心的游客绑定页
    public void openAccountSettings() {
        // Does nothing before init or after onDestroy, when there is no floating manager.
        if (floatingManager != null) {
            floatingManager.forceShow();
        }
    }

    /**
     * 先向服务端下单，再打开支付中心完成支付
     */
    public void pay(final Context context, PayOrderInfo orderInfo, final RSActionCallback callback) {
        // Every PayOrderInfo field goes out under the server's key, for example serverId as sid
        // and orderName as app_subject, together with the saved token, the SDK version, the OS
        // constant and the device id.
        HashMap<String, String> params = new HashMap<>();
        params.put("order_money", orderInfo.getMoney());
        params.put("app_order_no", orderInfo.getOrderNo());
        params.put("app_subject", orderInfo.getOrderName());
        params.put("app_ext", orderInfo.getOrderExt());
        params.put("role_id", orderInfo.getRoleId());
        params.put("role_name", orderInfo.getRoleName());
        params.put("role_level", orderInfo.getRoleLevel());
        params.put("sid", orderInfo.getServerId());
        params.put("sname", orderInfo.getServerName());
        params.put("h5_rand", orderInfo.getH5Rand());
        params.put("h5_access_token", orderInfo.getH5AccessToken());
        params.put("access_token", SdkPrefs.getToken(context));
        params.put("sdk_ver", SdkPrefs.getSdkVersion(context));
        params.put("os", MsdkConstant.SDK_OS);
        params.put("device_id", DeviceInfo.getInstance().getDeviceId(context));

        HttpRequest.post(UrlConfig.createOrderUrl, ParamsBuilder.encode(context, params), new RSHttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // The reply must carry code 200; any other value fails with the server's msg,
                    // and a reply that is not JSON or lacks a code lands in the catch below.
                    if (json.getInt("code") != 200) {
                        callback.onFailed("server error, msg --> " + json.getString("msg"));
                        return;
                    }
                    JSONObject data = json.getJSONObject("data");
                    // A missing or empty r_order_no stops the payment before any page opens.
                    String orderNo = data.has("r_order_no") ? data.getString("r_order_no") : "";
                    if (TextUtils.isEmpty(orderNo)) {
                        callback.onFailed("pay fail. order no is null.");
                        return;
                    }
                    // 服务端没有给出支付地址时打开支付中心首页
                    String payUrl = data.has("pay_url") ? data.getString("pay_url") : UrlConfig.payHomeUrl;
                    // From here this method adds nothing more; the game's callback is passed on to
                    // PayLauncher.
                    PayLauncher.startPay((Activity) context, payUrl, orderNo, callback);
                } catch (Exception e) {
                    // Any parse or launch exception is logged and reported as a generic parse
                    // failure, including a ClassCastException from a non-Activity context.
                    SdkLogger.log(LOG_TAG, "create order exception --> " + e.toString());
                    callback.onFailed("data parse exception.");
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // Transport failures get a prefix of their own, which separates them from
                // server-side and parse errors.
                callback.onFailed("NetWork Error --> " + msg);
            }
        });
    }

    /**
     * 退出确认：退出 → onSuccess，继续游戏 → onCancel
     */
    public void exitGame(Context context, final RSActionCallback callback) {
        ExitManager.getInstance().showExit(context, new ExitManager.ExitCallback() {
            @Override
            public void onExit() {
                // An empty Bundle is passed, so on exit the game gets the signal but no data.
                callback.onSuccess(new Bundle());
            }

            @Override
            public void onContinue() {
                callback.onCancel("exit_cancel");
            }
        });
    }

    public void onResume() {
        if (floatingManager != null) {
            floatingManager.onResume();
        }
    }

    public void onPause() {
        if (floatingManager != null) {
            floatingManager.onPause();
        }
    }

    public void onDestroy() {
        LoginManager.getInstance().release();
        OnlineClient.getInstance().disconnect(activity);
        if (floatingManager != null) {
            floatingManager.destroy();
            // Nulling the field makes later onResume, onPause, onActivityResult, the login-time
            // ball display and openAccountSettings skip the ball until init runs again.
            floatingManager = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (floatingManager != null) {
            floatingManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
