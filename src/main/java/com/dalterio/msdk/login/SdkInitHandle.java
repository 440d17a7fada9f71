/*
 * Runs the SDK start-up request and applies its reply in a fixed chain: request with delayed
 * retries and a local-file fallback, optional splash, then update dialog, init web dialog, device
 * flag and UI/URL config, ending in InitFinishedListener.onFinished. A failure at any step goes to
 * callback.onInitFail. Static state is shared across instances. initStarted blocks a second start
 * until setInitStarted(false) is called, splashPending lets the splash appear only on the first
 * start, and initData keeps the last reply so the splash listener can replay it. The per-instance
 * retryCount and mainHandler schedule retries and splash dismissal on the main thread.
 */
package com.dalterio.msdk.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.H5UrlConfig;
import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.config.UiConfig;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.log.SdkLogger;
import com.dalterio.framework.util.DeviceDataUtil;
import com.dalterio.framework.util.JsonHelper;
import com.dalterio.framework.util.ParamFormatter;
import com.dalterio.framework.util.WebPageOpener;
import com.dalterio.module.common.DialogCallbacks;
import com.dalterio.module.common.SplashDialog;
import com.dalterio.module.update.UpdateDialog;
import com.dalterio.module.update.UpdateUtils;
import com.dalterio.msdk.SJoyMsdkCallback;
import com.dalterio.msdk.model.MacBean;
import com.dalterio.msdk.model.bean.AppBean;
import com.dalterio.msdk.request.SdkRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 请求SDK初始化
 */
public class SdkInitHandle {

    private static final String LOG_TAG = "SdkInitHandle";

    private Context context;
    private AppBean appBean;
    private MacBean macBean;
    private SJoyMsdkCallback callback;
    private InitFinishedListener initListener;
    /**
     * Counts failed requests for this instance and is never reset, so each handle gets at most
     * MAX_RETRY_COUNT retries.
     */
    private int retryCount = 0;
    /**
     * Bound to the main looper, so delayed retries and splash dismissals run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private SplashDialog splashDialog;

    private static final int MAX_RETRY_COUNT = 2;
    private static final int SPLASH_MIN_MILLIS = 1500;

    /**
     * Cleared by the first startInit, so later starts skip the splash even when withSplash is
     * true.
     */
    public static boolean splashPending = true;
    private static long lastSplashShowTime = 0;
    /**
     * Static, so the listener built in showSplash always reads the latest reply stored by
     * onInitDataReceived.
     */
    private static String initData = "";
    private static boolean initStarted = false;

    /**
     * Re-arms startInit; while initStarted is true, startInit returns at once.
     */
    public static void setInitStarted(boolean started) {
        initStarted = started;
    }

    public SdkInitHandle(Context context, AppBean appBean, MacBean macBean,
                         SJoyMsdkCallback callback, InitFinishedListener initListener) {
        this.context = context;
        this.appBean = appBean;
        this.macBean = macBean;
        this.callback = callback;
        this.initListener = initListener;
    }

    public void startInit(boolean withSplash) {
        // The guard is set before the appBean check, so even a null-appBean failure blocks later
        // calls until it is reset.
        if (initStarted) return;
        initStarted = true;
        logInit("dealInitFlow do. appKey --> " + SdkPrefs.getAppKey(context));
        if (appBean == null) {
            logInit("dealInitFlow, init fail. --> 初始化失败，请检查sjoys_app.ini相关配置！");
            callback.onInitFail("初始化失败，请检查sjoys_app.ini相关配置！");
            return;
        } else {
            if (withSplash && splashPending) {
                showSplash();
            }
            // Cleared whether or not the splash was actually shown.
            splashPending = false;
            requestInitData();
        }
    }

    // ---------------------------------------------------------------
    // Splash Dialog
    // ---------------------------------------------------------------

    /** Returns true if the splash dialog should be shown. */
    private boolean shouldShowSplash() {
        // The new-login flag is written by handleApiInfo and by the login parser, so this result
        // depends on what an earlier init or login stored.
        return macBean != null && macBean.getShowSplash() != 0 && !SdkPrefs.getIsNewLogin(context);
    }

    private void dismissSplash() {
        if (splashDialog != null && splashDialog.isShowing()) {
            splashDialog.dismiss();
        }
    }

    /**
     * Shows the splash dialog; its listener hands the stored init data
     * to handleInitResponse.
     */
    private void showSplash() {
        if (!shouldShowSplash()) return;

        // The dialog is built once per instance and reused. Its onRetry replays the stored
        // initData through handleInitResponse.
        if (splashDialog == null) {
            splashDialog = new SplashDialog(context, new SplashDialog.Listener() {
                @Override
                public void onRetry() {
                    handleInitResponse(initData);
                }
            });
        }

        // A failure to show is only logged, and lastSplashShowTime is still set.
        try {
            if (!splashDialog.isShowing()) {
                splashDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.log(LOG_TAG, e.toString());
        }
        lastSplashShowTime = System.currentTimeMillis();
    }

    // ---------------------------------------------------------------
    // Network Request + Retry
    // ---------------------------------------------------------------

    private void requestInitData() {
        SdkRequest.postInit(context, new RSHttpCallback() {
            @Override
            public void onSuccess(String resultData) {
                onInitDataReceived(resultData);
            }

            @Override
            public void onFail(int error, String message) {
                onRequestFailed(error, message);
            }
        });
    }

    /**
     * Called when init data is obtained (from network or local fallback).
     * If the splash dialog is showing, dismisses it once it has been shown
     * for the minimum display time; otherwise flows straight to handleInitResponse.
     */
    private void onInitDataReceived(String data) {
        initData = data;

        // This branch only dismisses the splash and does not call handleInitResponse itself.
        // Example: data arrives 600 ms after the splash showed, so elapsed is 600 and dismissal is
        // posted after 1500 − 600 = 900 ms. At exactly 1500 ms the else branch runs with a delay
        // of 0.
        if (shouldShowSplash() && splashDialog != null && splashDialog.isShowing()) {
            long elapsed = System.currentTimeMillis() - lastSplashShowTime;
            if (elapsed > SPLASH_MIN_MILLIS) {
                dismissSplash();
            } else {
                long delay = SPLASH_MIN_MILLIS - elapsed;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissSplash();
                    }
                }, delay);
            }
        } else {
            // With no splash showing, the reply is processed at once.
            handleInitResponse(initData);
        }
    }

    private void onRequestFailed(int error, String message) {
        // Example trace: the first failure makes retryCount 1 and retries after 1000 ms; the
        // second makes it 2 and retries after 2000 ms; the third makes it 3, which exceeds 2, so
        // the local file is used.
        retryCount++;
        if (retryCount <= MAX_RETRY_COUNT) {
            logInit("sdk init fail. do retry, retryTime --> " + retryCount);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SdkInitHandle.this.requestInitData();
                }
            }, retryCount * 1000);
        } else {
            // 读取本地默认文件数据
            String localData = ParamFormatter.readFile(context, "rsdk" + File.separator + "rsdk_init_data.txt");
            if (!TextUtils.isEmpty(localData)) {
                // Local data takes the same path as a network reply, including the splash timing.
                onInitDataReceived(localData);
            } else {
                logInit("sdk init fail. errorMsg --> can not read local init data.");
                callback.onInitFail("can not read local init data.");
            }
        }
    }

    // ---------------------------------------------------------------
    // Response Handling
    // ---------------------------------------------------------------

    private void handleInitResponse(String resultData) {
        if (TextUtils.isEmpty(resultData)) {
            logInit("sdk init fail. http content is null.");
            callback.onInitFail("http exception. http content is null.");
        } else {
            try {
                JSONObject object = new JSONObject(resultData);
                int code = object.getInt("code");
                // data is read before code is checked, so even an error reply must carry data and
                // msg, or it is reported as a parse exception.
                String data = object.getString("data");
                String msg = object.getString("msg");

                if (code != 200) {
                    // 服务端返回错误，直接提示
                    logInit("sdk init fail. server error, msg --> " + msg);
                    callback.onInitFail("server error, msg --> " + msg);
                } else {
                    // 0.判断是否有更新 1.检查更新 2.处理弹窗 3.向MSDK返回初始化成功
                    JSONObject dataJson = new JSONObject(data);
                    handleUpdateInfo(dataJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                logInit("sdk init fail. data parse exception --> " + e.toString());
                callback.onInitFail("data parse exception.");
            }
        }
    }

    private void handleUpdateInfo(final JSONObject data) {
        try {
            JSONObject object = JsonHelper.getJsonObject(data, "update");
            // A null result for "update" skips the update dialog and goes straight on to
            // handleDialogInfo.
            if (object != null) {
                String state = JsonHelper.getString(object, "state");
                String desc = JsonHelper.getString(object, "desc");
                String url = JsonHelper.getString(object, "update_url");

                // 检核地址有效性
                if (!TextUtils.isEmpty(url)) {
                    // State "1" passes true and any other value false; either way handleDialogInfo
                    // runs when the dialog is dismissed.
                    if ("1".equals(state)) {
                        UpdateUtils.showUpdateDialog(context, true, url, desc, new UpdateDialog.OnDismissListener() {

                            @Override
                            public void onDismissed() {
                                handleDialogInfo(data);
                            }
                        });
                    } else {
                        UpdateUtils.showUpdateDialog(context, false, url, desc, new UpdateDialog.OnDismissListener() {

                            @Override
                            public void onDismissed() {
                                handleDialogInfo(data);
                            }
                        });
                    }
                    // Returning here means handleDialogInfo runs only from the dismiss listener
                    // and not a second time below.
                    return;
                }
            }
            handleDialogInfo(data);
        } catch (Exception e) {
            e.printStackTrace();
            logInit("sdk init fail. update data parse exception --> " + e.toString());
            callback.onInitFail("update data parse exception.");
        }
    }

    // 处理弹窗数据
    private void handleDialogInfo(JSONObject data) {
        try {
            JSONObject obj = JsonHelper.getJsonObject(data, "dialog");
            if (obj != null) {
                JSONObject init = JsonHelper.getJsonObject(obj, "init");
                if (init != null) {
                    // Both state and url are required; state "1" maps to true.
                    if (init.has("state") && init.has("url")) {
                        String state = JsonHelper.getString(init, "state");
                        String url = JsonHelper.getString(init, "url");
                        WebPageOpener.showDialog(context, "1".equals(state), url, new DialogCallbacks.Callback() {

                            @Override
                            public void onDone() {

                            }
                        });
                    }
                }
            }
            // Runs right after the web dialog is requested, without waiting for it, and also runs
            // when no dialog entry exists.
            handleApiInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
            logInit("sdk init fail. init dialog data parse exception --> " + e.toString());
            callback.onInitFail("init dialog data parse exception.");
        }
    }

    private void handleApiInfo(JSONObject data) {
        // 根据 device 数据中的 id 设置标记，解析失败不影响后续流程
        try {
            // device is optional; when it is absent the new-login flag keeps its stored value. Any
            // error here is only printed, so the config steps still run.
            if (data.has("device")) {
                String device = data.getString("device");
                String jsonStr = DeviceDataUtil.readData(context, device);
                JSONObject ajson = new JSONObject(jsonStr);
                String id = JsonHelper.getString(ajson, "id");
                // The fixed id sets the new-login flag and any other id clears it;
                // shouldShowSplash reads this flag on later starts.
                if ("JkRxRKO1".equals(id)) {
                    SdkPrefs.setIsNewLogin(context, true);
                } else {
                    SdkPrefs.setIsNewLogin(context, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // UI config
            UiConfig.parse(data.toString());

            // H5 URLs
            if (data.has("web_page")) {
                H5UrlConfig.parse(data.getString("web_page"));
            }

            // API URLs
            if (data.has("api")) {
                UrlConfig.parse(data.getString("api"));
            }

            // Dismiss splash and notify MSDK that init is complete
            dismissSplash();
            // This is the only path that signals successful init; every earlier failure ends in
            // onInitFail instead.
            initListener.onFinished();
        } catch (Exception e) {
            logInit("sdk init fail. api data parse exception --> " + e.toString());
            callback.onInitFail("api data parse exception.");
        }
    }

    private void logInit(String message) {
        SdkLogger.log(LOG_TAG, message);
    }

    /**
     * Implemented by the creator of the handle to learn when init has finished successfully.
     */
    public interface InitFinishedListener {

        public void onFinished();
    }

}
