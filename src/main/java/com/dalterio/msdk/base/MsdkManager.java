/*
 * Routes a game's SDK calls (init, login, user switch, payment, role reports, extension calls, web
 * and customer-service pages, exit and Activity lifecycle events) to a platform object that exists
 * only after an asynchronous init. doInit must run first: it loads both configs, sets up logging
 * and HTTP, clears stored account data, resets the static state flags, wraps the game's listener
 * and starts SdkInitHandle, whose finish callback runs initPlatform. The wrapping callback sets
 * the static initialized, loggedIn and loggedOut flags that gate the other methods, and it replays
 * a login or switch that was requested before init finished. Most platform calls are posted to a
 * main-thread Handler. With a debug config, role reports and payments first show a confirm dialog.
 * Repeat calls within minCallInterval milliseconds are refused.
 */
package com.dalterio.msdk.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.debug.DebugSwitch;
import com.dalterio.framework.log.SdkLogger;
import com.dalterio.framework.util.ParamFormatter;
import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.account.data.AccountSettings;
import com.dalterio.module.common.ConfirmDialog;
import com.dalterio.module.tracking.Tracker;
import com.dalterio.module.translate.TranslateCallback;
import com.dalterio.module.translate.TranslateClient;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.SJoyMsdkCallback;
import com.dalterio.msdk.interfaces.MsdkInterface;
import com.dalterio.msdk.login.SdkInitHandle;
import com.dalterio.msdk.model.MAppConfig;
import com.dalterio.msdk.model.MacBean;
import com.dalterio.msdk.model.MacConfig;
import com.dalterio.msdk.model.bean.AppBean;
import com.dalterio.msdk.platform.api.GameLifeCycleLike;
import com.dalterio.msdk.platform.api.PlatformCore;
import com.dalterio.open.common.SDCardUtils;
import com.dalterio.open.main.OpenHttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MsdkManager implements MsdkInterface {

    // 游戏上下文
    private Context context;
    // 回调接口
    private SJoyMsdkCallback callback;

    // 平台配置
    private AppBean appConfig;
    /**
     * Loaded by MacConfig in doInit; configureLogging reads its logger switch and initPlatform
     * hands it to the platform.
     */
    private MacBean macConfig;
    /**
     * Null until initPlatform runs from the init-finished listener; isReady and every lifecycle
     * forwarder check it before use.
     */
    private PlatformCore platform;

    /**
     * Created in doInit and reused by reinitSdk, so doInit has to have run before userLogin or
     * userSwitch reaches its not-ready branch.
     */
    private SdkInitHandle initializer;

    // 生命周期（游戏内）
    private GameLifeCycleLike lifeCycle;

    private static final String logTag = "MsdkManager";
    /**
     * Tag given to the pretty-format log adapter in setupLogger, separate from logTag, which goes
     * to SdkLogger.
     */
    private static final String loggerTag = "RaStar";

    // 强制打开日志，开发专用   *****请勿修改*****
    private static boolean loggerForced = false;

    /**
     * Static, so these flags are shared by every instance in the process. initialized is set only
     * by the wrapped init callbacks. loggedIn and loggedOut are set by the login, switch and
     * logout callbacks.
     */
    private static boolean initialized = false;
    private static boolean loggedIn = false;
    private static boolean loggedOut = false;
    /**
     * Set when login or switch is asked for before the SDK is ready. onInitSuccess consumes them
     * and clears both. Login wins if both are set.
     */
    private static boolean pendingLogin = false;
    private static boolean pendingUserSwitch = false;

    /**
     * 调用网络太频繁（毫秒）
     */
    private int minCallInterval = 300;

    /**
     * Time of the last accepted call per action. A call less than minCallInterval after it is
     * refused without updating the time: with login accepted at t=1000, a call at t=1200 (gap 200
     * < 300) fails and one at t=1350 (gap 350) passes. The start value 0 lets the first call
     * through.
     */
    private long lastInitTime = 0;
    private long lastLoginTime = 0;
    private long lastSwitchTime = 0;
    private long lastPayTime = 0;
    private long lastExitTime = 0;

    /**
     * Bound to the main looper, so posted platform calls run on the UI thread whatever thread the
     * game calls from. They run after the public method has returned.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Handed to every TranslateClient call in the report methods; stays null until
     * setReportCallback is called.
     */
    private TranslateCallback reportCallback;

    public MsdkManager() {

    }

    /**
     * A null argument leaves lifeCycle null; each lifecycle forwarder skips it in that case.
     */
    public MsdkManager(GameLifeCycleLike lifeCycle) {
        if (lifeCycle != null)
            this.lifeCycle = lifeCycle;
    }

    // 调试对话框
    private ConfirmDialog debugDialog;

    /**
     * 初始化SDK
     */
    @Override
    public void doInit(Context context, String appKey, final SJoyMsdkCallback listener) {
        // The context must be an Activity, because it is cast below to reach the Application for
        // the HTTP client. It is stored first because the config loaders and logging use it.
        this.context = context;

        // 初始化配置文件
        this.appConfig = MAppConfig.initConfig(this.context);
        // Must be loaded before configureLogging, which reads macConfig's logger switch.
        this.macConfig = MacConfig.initConfig(this.context);

        // 初始化日志配置
        configureLogging();

        // 初始化网络请求
        OpenHttpUtils.getInstance().init(((Activity) context).getApplication());

        // 清空数据
        clearStoredConfig();

        // 设置静态标记
        MsdkManager.initialized = false;
        // Resets state left by a previous init in the same process before the new wrapper callback
        // is built.
        MsdkManager.loggedIn = false;
        MsdkManager.loggedOut = false;

        // 保存AppKey
        SdkPrefs.setAppKey(this.context, appKey);

        // 创建回调
        createCallback(listener);

        // 防止重复调用
        long curTime = System.currentTimeMillis();
        // The check comes after the flag reset, the stored-data clearing and the callback
        // creation. A refused repeat still does those steps but starts no second init, and it
        // reports failure to the raw listener.
        if (curTime - lastInitTime < minCallInterval) {
            listener.onInitFail("init fail. api call fast.");
            return;
        }
        lastInitTime = curTime;

        // 统计埋点
        Tracker.startSession(context);
        // These tracking calls run only after a call has passed the interval check.
        Tracker.trackDeviceActive(context);
        Tracker.trackSDKRunLog(context, "init");

        // 通知游戏生命周期管理器
        if (lifeCycle != null)
            lifeCycle.onCreate(context);

        // 初始化平台
        initializer = new SdkInitHandle(this.context, appConfig, macConfig, this.callback,
                new SdkInitHandle.InitFinishedListener() {
                    // Runs when SdkInitHandle finishes its own work. initPlatform then starts the
                    // platform's init with the wrapped callback, and that callback's onInitSuccess
                    // is what finally sets initialized.
                    @Override
                    public void onFinished() {
                        initPlatform();
                    }
                });
        // The first init passes true; reinitSdk passes false to the same handle.
        initializer.startInit(true);

    }

    @Override
    public void userLogin(Context context) {
        logDebug("userLogin do.");
        // After a logout, a login request is turned into a user switch. loggedOut is cleared only
        // by a login or switch success.
        if (MsdkManager.loggedOut) {
            userSwitch(context);
            return;
        }
        Tracker.trackSDKRunLog(context, "login");
        // 防止重复调用
        long curTime = System.currentTimeMillis();
        // Refusals go through the wrapped callback, so the tracker also records them as login
        // errors.
        if (curTime - lastLoginTime < minCallInterval) {
            this.callback.onLoginFail("login fail. api call fast.");
            return;
        }
        lastLoginTime = curTime;

        // 验证SDK是否已初始化，未初始化则重新初始化
        if (!isReady()) {
            // Queued instead of dropped: onInitSuccess calls doLogin once the platform reports
            // ready.
            pendingLogin = true;
            reinitSdk();
        } else {
            doLogin(context);
        }
    }

    /**
     * Needs platform to be non-null. userLogin checks isReady first, and onInitSuccess only fires
     * after initPlatform has set platform.
     */
    private void doLogin(final Context context) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.userLogin(context);
            }
        });
    }

    @Override
    public void userSwitch(Context context) {
        logDebug("userSwitch do.");
        // Switches are tracked under the same "login" run-log event as logins.
        Tracker.trackSDKRunLog(context, "login");
        long curTime = System.currentTimeMillis();
        if (curTime - lastSwitchTime < minCallInterval) {
            this.callback.onUserSwitchFail("user switch fail. api call fast.");
            return;
        }
        lastSwitchTime = curTime;

        // Same pattern as userLogin: queue the switch and re-run init, or post it right away.
        if (!isReady()) {
            pendingUserSwitch = true;
            reinitSdk();
        } else {
            doUserSwitch(context);
        }
    }

    private void doUserSwitch(final Context context) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.userSwitch(context);
            }
        });
    }

    @Override
    public void userPay(final Context context, final HashMap<String, String> params) {
        logDebug("userPay do.");
        Tracker.trackSDKRunLog(context, "pay");
        // Payment needs both readiness and a logged-in user. These refusals come before the
        // interval check, so they do not update lastPayTime.
        if (!isReady() || !loggedIn) {
            this.callback.onPayFail("支付失败，用户未登录！");
            return;
        }

        long curTime = System.currentTimeMillis();
        if (curTime - lastPayTime < minCallInterval) {
            this.callback.onPayFail("pay fail. api call fast.");
            return;
        }
        lastPayTime = curTime;

        // Posted because confirmPay may build and show a dialog, which has to happen on the UI
        // thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                confirmPay(context, params);
            }
        });
    }

    @Override
    public void roleCreate(final HashMap<String, String> infos) {
        // Role reports are dropped with no callback when the SDK is not ready or no user is logged
        // in.
        logDebug("roleCreate do. infos --> " + ParamFormatter.format(infos));

        if (!isReady()) {
            return;
        }

        if (!loggedIn)
            return;

        // With a debug config the data is shown for checking first. Cancel drops the report, and
        // confirm sends it.
        if (this.appConfig.isDebug()) {
            showDebugInfoDialog("roleCreate", infos, new ConfirmDialog.Listener() {
                @Override
                public void onCancel() {
                    // do noting
                }

                @Override
                public void onConfirm() {
                    doRoleCreate(infos);
                }
            });
        } else {
            doRoleCreate(infos);
        }
    }

    /**
     * Shared by the direct path and the dialog's confirm path, so both reach the platform on the
     * main thread.
     */
    private void doRoleCreate(final HashMap<String, String> infos) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.roleCreate(infos);
            }
        });
    }

    @Override
    public void roleEnterGame(final HashMap<String, String> infos) {
        logDebug("roleEnterGame do. infos --> " + ParamFormatter.format(infos));
        if (!isReady()) {
            return;
        }

        if (!loggedIn)
            return;

        // Same gating and debug confirmation as roleCreate.
        if (this.appConfig.isDebug()) {
            showDebugInfoDialog("roleEnterGame", infos, new ConfirmDialog.Listener() {
                @Override
                public void onCancel() {
                    // do noting
                }

                @Override
                public void onConfirm() {
                    doRoleEnterGame(infos);
                }
            });
        } else {
            doRoleEnterGame(infos);
        }
    }

    private void doRoleEnterGame(final HashMap<String, String> infos) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.roleEnterGame(infos);
            }
        });
    }

    @Override
    public void roleUpgrade(final HashMap<String, String> infos) {
        logDebug("roleUpgrade do. infos --> " + ParamFormatter.format(infos));
        if (!isReady()) {
            return;
        }

        if (!loggedIn)
            return;

        // Same gating and debug confirmation as roleCreate.
        if (this.appConfig.isDebug()) {
            showDebugInfoDialog("roleUpgrade", infos, new ConfirmDialog.Listener() {
                @Override
                public void onCancel() {
                    // do noting
                }

                @Override
                public void onConfirm() {
                    doRoleUpgrade(infos);
                }
            });
        } else {
            doRoleUpgrade(infos);
        }
    }

    private void doRoleUpgrade(final HashMap<String, String> infos) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.roleUpgrade(infos);
            }
        });
    }

    @Override
    public void roleUpdate(final HashMap<String, String> infos) {
        logDebug("roleUpdate do. infos --> " + ParamFormatter.format(infos));
        if (!isReady()) {
            return;
        }

        if (!loggedIn)
            return;

        // Same gating and debug confirmation as roleCreate.
        if (this.appConfig.isDebug()) {
            showDebugInfoDialog("roleUpdate", infos, new ConfirmDialog.Listener() {
                @Override
                public void onCancel() {
                    // do noting
                }

                @Override
                public void onConfirm() {
                    doRoleUpdate(infos);
                }
            });
        } else {
            doRoleUpdate(infos);
        }
    }

    private void doRoleUpdate(final HashMap<String, String> infos) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.roleUpdate(infos);
            }
        });
    }

    @Override
    public void submitExtendsInfo(final String type, final HashMap<String, String> infos) {
        // Logs the map through its toString rather than ParamFormatter, unlike the role methods.
        logDebug("submitExtendsInfo do. type --> " + type + " infos --> " + infos);
        if (!isReady()) {
            return;
        }

        if (!loggedIn)
            return;

        // The dialog title includes the type, for example "submitExtendsInfo : pay".
        if (this.appConfig.isDebug()) {
            showDebugInfoDialog("submitExtendsInfo : " + type, infos, new ConfirmDialog.Listener() {
                @Override
                public void onCancel() {
                    // do noting
                }

                @Override
                public void onConfirm() {
                    doSubmitExtendsInfo(type, infos);
                }
            });
        } else {
            doSubmitExtendsInfo(type, infos);
        }
    }

    private void doSubmitExtendsInfo(final String type, final HashMap<String, String> infos) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.submitExtendsInfo(type, infos);
            }
        });
    }

    @Override
    public void callExtendsAPI(final Bundle bundle) {
        // The bundle must be non-null, because toString is called on it before any check.
        logDebug("callExtendsAPI do. bundle --> " + bundle.toString());
        // Needs only readiness, not a logged-in user.
        if (!isReady()) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.callExtendsAPI(bundle);
            }
        });
    }

    @Override
    public void openSdkCustomerService(final Context context) {
        logDebug("openSdkCustomerServer do.");
        if (!isReady()) {
            return;
        }

        // The customer-service page needs a logged-in user; the web page method below does not.
        if (!loggedIn)
            return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.openSdkCustomerService(context);
            }
        });

    }

    @Override
    public void openSdkWebPage(final Context context, final String targetUrl, final String type) {
        logDebug("openSdkWebPage do. targetUrl --> " + targetUrl + " type --> " + type);
        if (!isReady()) {
            return;
        }
        // Posted without a login check, so it works before or after login once the SDK is ready.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.openSdkWebPage(context, targetUrl, type);
            }
        });
    }

    /**
     * Sets the callback that all three report methods pass to TranslateClient; it can be replaced
     * at any time.
     */
    public void setReportCallback(TranslateCallback callback) {
        this.reportCallback = callback;
    }

    /**
     * Each report method silently returns until the SDK is ready, then posts one TranslateClient
     * call with reportCallback.
     */
    public void reportEventWithValues(final String eventName, final String key, final String value) {
        if (!isReady())
            return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TranslateClient.getInstance().translate(eventName, key, value, reportCallback);
            }
        });
    }

    public void reportEventWithValue(final String eventName, final String value) {
        if (!isReady())
            return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TranslateClient.getInstance().getLanguages(eventName, value, reportCallback);
            }
        });
    }

    public void reportEvent(final String eventName) {
        if (!isReady())
            return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TranslateClient.getInstance().detect(eventName, reportCallback);
            }
        });
    }

    @Override
    public void doExitGame(final Context context) {
        logDebug("doExitGame do.");
        long curTime = System.currentTimeMillis();
        // A repeat exit within the interval fails right away through the wrapped callback.
        if (curTime - lastExitTime < minCallInterval) {
            this.callback.onExitGameFail();
            return;
        }
        lastExitTime = curTime;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked when the runnable runs, not when doExitGame was called.
                // Without a platform, a local confirm dialog decides the result.
                if (isReady()) {
                    platform.doExitGame(context);
                } else {
                    showExitConfirm();
                }
            }
        });
    }

    /**
     * Each lifecycle forwarder calls the game lifecycle first and then the platform, skipping
     * whichever is null. Before initPlatform, only the lifecycle receives events.
     */
    @Override
    public void onStart() {
        logDebug("onStart do.");
        if (this.lifeCycle != null)
            this.lifeCycle.onStart(this.context);

        if (this.platform != null)
            this.platform.onStart();
    }

    @Override
    public void onRestart() {
        logDebug("onRestart do.");
        if (this.lifeCycle != null)
            this.lifeCycle.onReStart(this.context);

        if (this.platform != null)
            this.platform.onRestart();
    }

    @Override
    public void onResume() {
        logDebug("onResume do.");
        if (this.lifeCycle != null)
            this.lifeCycle.onResume(this.context);

        if (this.platform != null)
            this.platform.onResume();
    }

    @Override
    public void onPause() {
        logDebug("onPause do.");
        if (this.lifeCycle != null)
            this.lifeCycle.onPause(this.context);

        if (this.platform != null)
            this.platform.onPause();
    }

    @Override
    public void onStop() {
        logDebug("onStop do.");
        if (this.lifeCycle != null)
            this.lifeCycle.onStop(this.context);

        if (this.platform != null)
            this.platform.onStop();
    }

    @Override
    public void onDestroy() {
        logDebug("onDestroy do.");
        if (this.lifeCycle != null)
            this.lifeCycle.onDestroy(this.context);

        if (this.platform != null)
            this.platform.onDestroy();
        // A static flag on SdkInitHandle, so it outlives this instance and the destroyed Activity.
        SdkInitHandle.splashPending = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logDebug("onActivityResult do. requestCode --> " + requestCode + " resultCode --> " + resultCode);
        if (this.lifeCycle != null)
            this.lifeCycle.onActivityResult(this.context, requestCode, resultCode, data);

        if (this.platform != null)
            this.platform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        logDebug("onNewIntent do.");
        if (this.lifeCycle != null)
            this.lifeCycle.onNewIntent(this.context, intent);

        if (this.platform != null)
            this.platform.onNewIntent(intent);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        logDebug("onConfigurationChanged do.");
        // Forwarded under the lifecycle object's own method name, with the stored context added.
        if (this.lifeCycle != null)
            this.lifeCycle.mOnConfigurationChanged(this.context, newConfig);

        if (this.platform != null)
            this.platform.onConfigurationChanged(newConfig);
    }

    /**
     * Blanks every stored account field and the visitor flag, then clears AccountSettings. doInit
     * runs this each time, so a new init starts with no saved user.
     */
    private void clearStoredConfig() {
        // clean the user info
        SdkPrefs.setUsername(this.context, "");
        SdkPrefs.setUserVname(this.context, "");
        SdkPrefs.setPwd(this.context, "");
        SdkPrefs.setUserId(this.context, "");
        SdkPrefs.setSdkBooleanVisitor(this.context, false);
        SdkPrefs.setToken(this.context, "");
        AccountSettings.clear();
    }

    /**
     * Routes through SdkLogger, whose output depends on its own switch and not on setupLogger.
     */
    private void logDebug(String info) {
        SdkLogger.log(logTag, info);
    }


    /**
     * Not cancelable, so the back key cannot close it: "yes" reports onExitGameSuccess and
     * "cancel" reports onExitGameFail. Both go through the wrapper, which also tracks a logout on
     * success if a user is logged in.
     */
    private void showExitConfirm() {
        // 提示用户
        new AlertDialog.Builder(context)
                .setMessage("您确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("是的", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (null != callback) {
                            callback.onExitGameSuccess();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (null != callback) {
                            callback.onExitGameFail();
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * [调试]对话框确认
     *
     * @param message
     * @param listener
     */
    private void showDialog(String message, ConfirmDialog.Listener listener) {
        // A single dialog is reused. A showing one is dismissed, and its content and listener are
        // replaced, so only the latest request's listener can fire and an unanswered earlier
        // request is lost.
        if (debugDialog != null && debugDialog.isShowing())
            debugDialog.dismiss();

        if (debugDialog == null) {
            // Built once with its enter and exit animations and dimming; later calls only swap the
            // content.
            debugDialog = new ConfirmDialog(context, message, listener).showAnim(new BounceBottomEnter()).dismissAnim(new ZoomOutExit()).dimEnabled(true);
        } else {
            debugDialog.setContent(message, listener);
        }
        debugDialog.show();

    }

    /**
     * For roleCreate with {role_id=1}, this builds a dashed line, the check prompt,
     * "调用接口：roleCreate", "role_id --> 1" and a closing dashed line. Entries follow HashMap
     * iteration order, not insertion order.
     */
    private void showDebugInfoDialog(String interfaceName, HashMap<String, String> infos, ConfirmDialog.Listener listener) {
        StringBuilder info = new StringBuilder();
        info.append("- - - - - - - - - - - - - - - - - -\n");
        info.append("请检查以下数据是否正确:\n");
        info.append("调用接口：" + interfaceName + "\n");

        // A null or empty map gives only the header and footer lines.
        if (infos != null && !infos.isEmpty()) {
            for (Map.Entry<String, String> entry : infos.entrySet()) {
                info.append(entry.getKey() + " --> " + entry.getValue() + "\n");
            }
        }

        info.append("- - - - - - - - - - - - - - - - - -");

        showDialog(info.toString(), listener);
    }

    /**
     * Reads all eleven fields for display. An absent key shows as "null" in the debug text.
     * order_ext is only displayed here and is not required by startPay.
     */
    public void confirmPay(final Context context, final HashMap<String, String> infos) {
        String money = infos.get("money");
        String order_no = infos.get("order_no");
        String order_name = infos.get("order_name");
        String order_ext = infos.get("order_ext");
        String role_id = infos.get("role_id");
        String role_name = infos.get("role_name");
        String role_level = infos.get("role_level");
        String server_id = infos.get("server_id");
        String server_name = infos.get("server_name");
        String h5Rand = infos.get("h5Rand");
        String h5AccessToken = infos.get("h5AccessToken");

        if (appConfig.isDebug()) {
            //money  order_no  order_name  order_ext  role_id  role_name  role_level  server_id  server_name  h5Rand   h5AccessToken
            String strMoney = "充值金额：" + money + "元" + "\n";
            String strOrderNo = "订单单号：" + order_no + "\n";
            String strOrderName = "商品名称：" + order_name + "\n";
            String strOrderExt = "拓展数据：" + order_ext + "\n";
            String strRoleId = "角色ID：" + role_id + "\n";
            String strRoleName = "角色名称：" + role_name + "\n";
            String strRoleLevel = "角色等级：" + role_level + "\n";
            String strServerId = "服务器ID：" + server_id + "\n";
            String strServerName = "服务器名：" + server_name + "\n";
            String strH5Rand = "H5随机数:" + h5Rand + "\n";
            String strH5AccessToken = "H5AccessToken:" + h5AccessToken + "\n";

            // Cancel reports onPayFail("pay_cancel"), which the wrapper also tracks as a pay
            // error; confirm goes on to startPay.
            showDialog(strMoney + strOrderNo + strOrderName + strOrderExt
                            + strRoleId + strRoleName + strRoleLevel + strServerId + strServerName + strH5Rand + strH5AccessToken,
                    new ConfirmDialog.Listener() {
                        @Override
                        public void onCancel() {
                            callback.onPayFail("pay_cancel");
                        }

                        @Override
                        public void onConfirm() {
                            startPay(context, infos);
                        }
                    });
        } else {
            startPay(context, infos);
        }
    }

    /**
     * Checks the parameters and hands them to the platform. This is the last step of both the
     * direct path and the debug-confirm path.
     */
    private void startPay(Context context, final HashMap<String, String> infos) {
        String money = infos.get("money");
        String order_no = infos.get("order_no");
        String order_name = infos.get("order_name");
        String role_id = infos.get("role_id");
        String role_name = infos.get("role_name");
        String role_level = infos.get("role_level");
        String server_id = infos.get("server_id");
        String server_name = infos.get("server_name");
        String h5Rand = infos.get("h5Rand");
        String h5AccessToken = infos.get("h5AccessToken");

        // Ten fields must be non-empty; order_ext is not among them. A missing key gives null,
        // which TextUtils.isEmpty treats as empty, so {"money":"6"} alone fails with the
        // parameter-empty message.
        if (TextUtils.isEmpty(money) ||
                TextUtils.isEmpty(order_no) ||
                TextUtils.isEmpty(order_name) ||
                TextUtils.isEmpty(role_id) ||
                TextUtils.isEmpty(role_name) ||
                TextUtils.isEmpty(role_level) ||
                TextUtils.isEmpty(server_id) ||
                TextUtils.isEmpty(server_name) ||
                TextUtils.isEmpty(h5Rand) ||
                TextUtils.isEmpty(h5AccessToken)) {
            callback.onPayFail("支付参数为空");
            return;
        }

        // The stored init context is passed to the platform, not the context argument. If platform
        // is null, nothing happens and no callback is sent.
        if (platform != null)
            platform.userPay(this.context, infos);
    }

    /**
     * 配置ini文件用于做测试包的LogMsg输出控制
     */
    private void configureLogging() {
        // Defaults to 0 (off). The ini file is read only when an SD card path is available.
        int loggerSwitch = 0;
        if (!TextUtils.isEmpty(SDCardUtils.getSDCardPath())) {
            // The file name is appended directly to the SD card path, so that path has to end with
            // a separator.
            String configPath = SDCardUtils.getSDCardPath() + "RaStar_Logger.ini";
            try {
                File f = new File(configPath);
                if (f.exists()) {
                    Properties pro = new Properties();
                    try (FileInputStream is = new FileInputStream(f)) {
                        pro.load(is);
                    }
                    // A file such as "loggerSwitch=1" turns logging on. A missing key makes
                    // parseInt(null) throw, and any exception here is caught, leaving the value at
                    // 0.
                    loggerSwitch = Integer.parseInt(pro.getProperty("loggerSwitch"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Logging is on if any one of three sources is on: the static force flag, the remote
        // config switch equal to 1, or the ini switch equal to 1.
        if (loggerForced || macConfig.getLoggerSwitch() == 1 || loggerSwitch == 1) {
            setupLogger(true);
            DebugSwitch.setEnabled(true);
        } else {
            setupLogger(false);
            DebugSwitch.setEnabled(false);
        }
    }

    /**
     * 设置日志
     *
     * @param enable
     */
    private void setupLogger(boolean enable) {
        // Only enabling has an effect: it adds an adapter with thread info, five method lines and
        // loggerTag. Passing false leaves Logger untouched.
        if (enable) {
            PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                    .showThreadInfo(true)
                    .methodCount(5)
                    .tag(loggerTag)
                    .build();
            Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
        }
    }

    /**
     * 初始化平台
     */
    private synchronized void initPlatform() {
        // Synchronized so concurrent finish callbacks cannot interleave setting and initializing
        // platform. Assigning it here makes isReady depend only on the initialized flag from now
        // on.
        platform = SJoyMSDK.getPlatform();

        // 设置平台配置
        platform.setPlatformConfig(this.macConfig);

        // 初始化平台相关配置
        platform.doInit(this.context, SdkPrefs.getAppKey(this.context), this.callback);
    }

    private boolean isReady() {
        // Both parts are needed. The flag comes from the platform's init callback, and the
        // reference from initPlatform.
        return initialized && platform != null;
    }

    /**
     * Re-runs init with the stored handle. Its completion comes back through the same wrapped
     * callback, which replays any pending login or switch.
     */
    private void reinitSdk() {
        logDebug("SDK未初始化，正在重新初始化！");
        initializer.startInit(false);
    }

    /**
     * Wraps the game listener. Each method updates the static state and tracking first, then
     * forwards to the game, so the game sees the updated flags inside its own callback.
     */
    private void createCallback(final SJoyMsdkCallback listener) {
        // Login SJoyMsdkCallback实现
        this.callback = new SJoyMsdkCallback() {
            @Override
            public void onInitSuccess() {
                // The flag is set before the game is told, so the game's onInitSuccess can call
                // login or pay immediately.
                MsdkManager.initialized = true;
                SdkInitHandle.setInitStarted(false);

                // 统计埋点
                Tracker.trackSDKRunLog(context, "init_success");

                listener.onInitSuccess();

                // Replays at most one queued action, login taking priority, and then clears both
                // flags whatever was replayed.
                if (MsdkManager.pendingLogin) {
                    doLogin(context);
                } else if (MsdkManager.pendingUserSwitch) {
                    doUserSwitch(context);
                }

                MsdkManager.pendingLogin = false;
                MsdkManager.pendingUserSwitch = false;
            }

            @Override
            public void onInitFail(String error) {
                // Failure clears readiness and the handle's started state, so a later login or
                // switch triggers a new reinit.
                MsdkManager.initialized = false;
                SdkInitHandle.setInitStarted(false);
                // 统计埋点
                Tracker.trackSDKError(context, "error_init", error);
                listener.onInitFail(error);
            }

            @Override
            public void onLoginSuccess(Bundle bundle) {
                // A successful login opens pay, role reports and customer service, and stops
                // userLogin from turning into a switch.
                MsdkManager.loggedIn = true;
                MsdkManager.loggedOut = false;
                // 统计埋点
                Tracker.trackSDKRunLog(context, "login_success");

                listener.onLoginSuccess(bundle);
            }

            @Override
            public void onLoginFail(String error) {
                // 统计埋点
                Tracker.trackSDKError(context, "error_loin", error);
                listener.onLoginFail(error);
            }

            @Override
            public void onUserSwitchSuccess(Bundle bundle) {
                // A successful switch sets the same login state as a login.
                MsdkManager.loggedIn = true;
                MsdkManager.loggedOut = false;
                // 统计埋点
                Tracker.trackSDKRunLog(context, "login_success");

                listener.onUserSwitchSuccess(bundle);
            }

            @Override
            public void onUserSwitchFail(String error) {
                // 统计埋点
                Tracker.trackSDKError(context, "error_switch", error);
                listener.onUserSwitchFail(error);
            }

            @Override
            public void onPaySuccess(Bundle bundle) {
                // Payment success is forwarded with no state change or tracking.
                listener.onPaySuccess(bundle);
            }

            @Override
            public void onPayFail(String error) {
                // 统计埋点
                Tracker.trackSDKError(context, "error_pay", error);
                listener.onPayFail(error);
            }

            @Override
            public void onLogoutSuccess() {
                // loggedOut makes the next userLogin call take the user-switch path; loggedIn
                // false blocks pay and role reports.
                MsdkManager.loggedIn = false;
                MsdkManager.loggedOut = true;
                listener.onLogoutSuccess();
            }

            @Override
            public void onLogoutFail(String msg) {
                listener.onLogoutFail(msg);
            }

            @Override
            public void onExitGameSuccess() {
                // 退出游戏，需要埋点数据
                if (MsdkManager.loggedIn)
                    Tracker.trackSDKRunLog(context, "logout");
                // The logout event is tracked only when a user was still logged in at exit.
                listener.onExitGameSuccess();
            }

            @Override
            public void onExitGameFail() {
                listener.onExitGameFail();
            }
        };
    }
}
