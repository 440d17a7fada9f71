/*
 * Runs the SDK's login, auto-login, account-switch and logout flows as a single shared object that
 * owns the login, verify and ID-card dialogs. startLogin and startSwitchAccount record the
 * activity and the caller's callback. They then either show a LoginDialog page or, for auto-login,
 * send the saved credentials through BindService and pass the reply to handleLoginResponse.
 * handleLoginResponse wipes and rebuilds AccountSettings and SdkPrefs from the server JSON and
 * stores the account. It then chains the ID-card check, the active flow, an optional server web
 * dialog and a confirmation dialog; the confirmation marks the user logged in and fires the login
 * or switch callback. A main-looper Handler and a CountDownTimer repeat the real-name state query,
 * and release cancels both and dismisses every dialog.
 */
package com.dalterio.module.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.log.SdkLogger;
import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.ResultCallback;
import com.dalterio.framework.util.DeviceDataUtil;
import com.dalterio.framework.util.JsonHelper;
import com.dalterio.framework.util.MessageUtil;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.util.WebPageOpener;
import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.BounceEnter.BounceTopEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.account.bean.AccountInfo;
import com.dalterio.module.account.data.AccountHistory;
import com.dalterio.module.account.data.AccountSettings;
import com.dalterio.module.account.data.BindService;
import com.dalterio.module.common.DialogCallbacks;
import com.dalterio.module.common.IdCardDialog;
import com.dalterio.module.common.active.ActiveFlow;
import com.dalterio.module.floating.FloatingManager;
import com.dalterio.module.floatmenu.data.FloatItemRegistry;
import com.dalterio.sdk.SJoySdkCore;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    public static final String LOG_TAG = "User";
    /**
     * 30 * 60 * 1000 = 1,800,000 ms (30 minutes). It is both the delay before the re-check timer
     * starts and that timer's tick interval.
     */
    private static final long VERIFY_DELAY_MS = 30 * 60 * 1000;
    /**
     * 3 * 60 * 60 * 1000 = 10,800,000 ms (3 hours), the total run time of the re-check timer,
     * which therefore ticks about every 30 minutes within that span.
     */
    private static final long VERIFY_INTERVAL_MS = 3 * 60 * 60 * 1000;

    /**
     * Created lazily in createInstance and never reset by release, so the same object and its
     * callbacks persist across logins.
     */
    private static LoginManager instance;

    /**
     * Set only by startLogin and startSwitchAccount. notifyAndSaveAccount, onAccountBindSuccess
     * and onRealNameVerified use it, so one of those start methods must have run first.
     */
    private Activity activity;
    /**
     * Becomes true only when the confirmation dialog in showLoginConfirm returns a result. It is
     * cleared at the start of handleLoginResponse, in logout and in release.
     */
    private boolean loggedIn = false;
    /**
     * Set when a login or switch flow starts. It is cleared by the confirmation result or by
     * onLoginFail; a parse failure in handleLoginResponse leaves it set.
     */
    private boolean loginFlowActive = false;

    private LoginDialog loginDialog;
    private VerifyDialog verifyDialog;
    /**
     * Bound to the main looper, so the posted state queries and the delayed timer start run on the
     * UI thread.
     */
    private Handler handler;
    private CountDownTimer verifyTimer;
    private IdCardDialog idCardDialog;

    /**
     * Receives an empty Bundle from logout and is set through setResultCallback.
     */
    RSResultCallback resultCallback;
    /**
     * Used when isLoginFlow is true, with switchCallback used otherwise. Neither is null-checked
     * where called, so the matching start method must have stored it.
     */
    RSActionCallback loginCallback;
    RSActionCallback switchCallback;

    public interface LoginListener {
        void onSuccess();

        void onFailed(String errMsg);
    }

    private LoginManager() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Creation happens under the class lock with a second null check, so two threads that both
     * pass getInstance's first check still share one instance.
     */
    private static LoginManager createInstance() {
        synchronized (LoginManager.class) {
            if (instance == null) {
                instance = new LoginManager();
            }
            return instance;
        }
    }

    public static LoginManager getInstance() {
        return instance == null ? createInstance() : instance;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isLoginFlowActive() {
        return loginFlowActive;
    }

    public void setLoginFlowActive(boolean active) {
        this.loginFlowActive = active;
    }

    /**
     * Stores the password in prefs and persists an account built from the current AccountSettings
     * names, both as the saved last account and in the history. The visitor flag is forced to
     * false.
     */
    public void notifyAndSaveAccount(String pwd) {
        SdkPrefs.setPwd(activity, pwd);
        AccountInfo info = new AccountInfo();
        info.setUName(AccountSettings.uname);
        info.setVName(AccountSettings.vname);
        info.setPwd(pwd);
        info.setVisitor(false);
        AccountStore.saveAccount(activity, info);
        AccountHistory.storeAccount(activity, info);
    }

    /**
     * Replaces the whole history with this one account, using uname for both names, then logs out
     * once the user confirms the dialog.
     */
    public void onAccountBindSuccess(final String uname, String pwd) {
        AccountInfo info = new AccountInfo();
        info.setUName(uname);
        info.setVName(uname);
        info.setPwd(pwd);
        info.setVisitor(false);
        AccountHistory.clearAccounts(activity);
        AccountStore.saveAccount(activity, info);
        AccountHistory.storeAccount(activity, info);
        MessageUtil.showConfirmDialog(activity,
                "帐号绑定成功，请重新登录游戏！",
                new DialogCallbacks.OnConfirm() {
                    @Override
                    public void onConfirm() {
                        LoginManager.getInstance().logout();
                    }
                });
    }

    /**
     * Only asks the user to log in again; confirming triggers logout in the same way as after
     * binding.
     */
    public void onRealNameVerified() {
        MessageUtil.showConfirmDialog(activity,
                "实名认证成功，请重新登录游戏！",
                new DialogCallbacks.OnConfirm() {
                    @Override
                    public void onConfirm() {
                        LoginManager.getInstance().logout();
                    }
                });
    }

    /**
     * Clears the local flag before asking the SDK core to log out, then notifies the result
     * callback if one was registered.
     */
    public void logout(){
        loggedIn = false;
        SJoySdkCore.getInstance().logoutSdk();
        if (resultCallback != null) {
            resultCallback.onSuccess(new Bundle());
        }
    }

    public void setResultCallback(RSResultCallback callback) {
        this.resultCallback = callback;
    }

    /**
     * Stores the activity and callback for the rest of the chain, then chooses between the full
     * login page and auto-login.
     */
    public void startLogin(Activity activity, RSActionCallback listener) {
        this.activity = activity;
        loginFlowActive = true;

        loginCallback = listener;

        boolean isFirstLogin = SdkPrefs.getRsdkIsFirstLogin(activity);
        boolean autoLoginEnabled = SdkPrefs.getRsdkUserSupportAutoLogin(activity);

        // Shows the full login page when this is the first login, when no saved account can be
        // decrypted, or when auto-login is turned off. Otherwise the saved account is tried
        // automatically.
        if (isFirstLogin || AccountStore.loadSavedAccount(activity) == null || !autoLoginEnabled) {
            // The previous dialog is dismissed and dropped, so only one LoginDialog is on screen.
            if (loginDialog != null) {
                if (loginDialog.isShowing()) {
                    loginDialog.dismiss();
                }
                loginDialog = null;
            }
            loginDialog = new LoginDialog(activity, LoginPageManager.LOGIN_PAGE, true);
            loginDialog.showAnim(new BounceTopEnter())
                    .dismissAnim(new ZoomOutExit())
                    .show();
        } else {
            autoLogin(activity);
        }
    }

    private void autoLogin(final Activity activity) {
        // "1" while the stored login count is "0" (no successful login recorded), otherwise "2".
        // handleLoginResponse increments the count.
        String checkType = SdkPrefs.getRsdkSdkLoginTimes(activity).equals("0") ? "1" : "2";
        // Loaded again here; startLogin only reaches autoLogin after this same call returned
        // non-null.
        final AccountInfo info = AccountStore.loadSavedAccount(activity);
        final String reqData;
        try {
            reqData = AccountStore.buildLoginBody(activity, info.getVName(), info.getPwd());
        } catch (JSONException e) {
            e.printStackTrace();
            // If the body cannot be built, the flow ends through loginCallback without showing any
            // dialog.
            loginCallback.onFailed("make request error.");
            return;
        }

        if (verifyDialog != null) {
            if (verifyDialog.isShowing()) {
                verifyDialog.dismiss();
            }
            verifyDialog = null;
        }

        // Shown with true and the visible name. A false result continues the automatic login; a
        // true result opens the switch page instead.
        verifyDialog = new VerifyDialog(activity, true, info.getVName(), new VerifyDialog.OnVerifyResult() {
            @Override
            public void onResult(boolean result) {
                if (!result) {
                    BindService.bindAccount(activity, new ResultCallback() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            // Handled as a login flow. The listener is empty, so the outcome
                            // reaches the game only through loginCallback later in the chain.
                            handleLoginResponse(activity, response.body, info.getPwd(), true,
                                    new LoginListener() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onFailed(String errMsg) {
                                        }
                                    });
                        }

                        @Override
                        public void onFailure(int code, String errMsg) {
                            // Any request failure falls back to the manual login page.
                            showLoginDialog(activity);
                        }
                    }, reqData, checkType);
                } else {
                    showSwitchDialog(activity);
                }
            }
        });
        verifyDialog.show();
    }

    private void showLoginDialog(Activity activity) {
        if (loginDialog != null) {
            if (loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
            loginDialog = null;
        }
        loginDialog = new LoginDialog(activity, LoginPageManager.LOGIN_PAGE, true);
        loginDialog.showAnim(new BounceTopEnter())
                .dismissAnim(new ZoomOutExit())
                .show();
    }

    private void showSwitchDialog(Activity activity) {
        if (loginDialog != null) {
            if (loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
            loginDialog = null;
        }
        loginDialog = new LoginDialog(activity, LoginPageManager.SWITCH_PAGE, true);
        loginDialog.showAnim(new BounceTopEnter())
                .dismissAnim(new ZoomOutExit())
                .show();
    }

    /**
     * Same setup as startLogin, but the result goes to switchCallback and dialogs are built with
     * false as the third argument. Any open login dialog is always closed first.
     */
    public void startSwitchAccount(final Activity activity, RSActionCallback listener) {
        this.activity = activity;
        loginFlowActive = true;

        switchCallback = listener;

        if (loginDialog != null) {
            if (loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
            loginDialog = null;
        }

        // The switch page needs both a non-empty history and a saved account. getAccountList is
        // called once for the null check and again for the emptiness check.
        if (AccountHistory.getAccountList(activity) == null
                || AccountHistory.getAccountList(activity).isEmpty()
                || AccountStore.loadSavedAccount(activity) == null) {
            loginDialog = new LoginDialog(activity, LoginPageManager.LOGIN_PAGE, false);
            loginDialog.showAnim(new BounceTopEnter())
                    .dismissAnim(new ZoomOutExit())
                    .show();
        } else {
            loginDialog = new LoginDialog(activity, LoginPageManager.SWITCH_PAGE, false);
            loginDialog.showAnim(new BounceTopEnter())
                    .dismissAnim(new ZoomOutExit())
                    .show();
        }
    }

    /**
     * Parses a login reply and rebuilds the user state from it, then runs the post-login chain.
     * The listener hears the immediate result, while the flow callback is chosen by isLoginFlow.
     */
    public void handleLoginResponse(final Activity activity, String response, String pwd, final boolean isLoginFlow, final LoginListener listener) {
        // Identity state is wiped first, so a failed parse leaves no stale user id, name, password
        // or token behind.
        loggedIn = false;
        AccountSettings.clear();

        SdkPrefs.setUserId(activity, "");
        SdkPrefs.setUsername(activity, "");
        SdkPrefs.setUserVname(activity, "");
        SdkPrefs.setPwd(activity, "");
        SdkPrefs.setSdkBooleanVisitor(activity, false);
        SdkPrefs.setToken(activity, "");

        try {
            final JSONObject json = new JSONObject(response);
            String mpwd = "";
            JSONObject userInfo = null;

            if (json.has("access_token")) {
                AccountSettings.accessToken = json.getString("access_token");
            }
            if (json.has("u_info")) {
                // u_info is decrypted with the app key, the same key that encrypts the request
                // bodies.
                String uInfoBase64 = json.getString("u_info");
                String decrypted = DeviceDataUtil.decryptData(uInfoBase64, SdkPrefs.getAppKey(activity));
                userInfo = new JSONObject(decrypted);

                // uid, uname, vname and reg_type are required. A missing one throws and sends
                // control to the failure branch at the end.
                AccountSettings.uid = userInfo.getString("uid");
                AccountSettings.uname = userInfo.getString("uname");
                AccountSettings.vname = userInfo.getString("vname");
                AccountSettings.regType = userInfo.getString("reg_type");

                if (userInfo.has("mpwd")) {
                    mpwd = userInfo.getString("mpwd");
                }

                // bind_info is itself a JSON string. An empty one is skipped, and mobile, email
                // and id are each copied only when present.
                if (userInfo.has("bind_info")) {
                    String bindInfo = userInfo.getString("bind_info");
                    if (!TextUtils.isEmpty(bindInfo)) {
                        JSONObject bindObj = new JSONObject(bindInfo);
                        if (bindObj.has("mobile")) {
                            AccountSettings.mobile = bindObj.getString("mobile");
                        }
                        if (bindObj.has("email")) {
                            AccountSettings.email = bindObj.getString("email");
                        }
                        if (bindObj.has("id")) {
                            AccountSettings.idCard = bindObj.getString("id");
                        }
                    }
                }
            }
            // A non-empty mpwd from the server replaces the password that was sent, so prefs and
            // the saved account hold the server value.
            if (!TextUtils.isEmpty(mpwd)) {
                pwd = mpwd;
            }
            // Store account
            AccountInfo info = new AccountInfo();
            info.setUName(AccountSettings.uname);
            info.setVName(AccountSettings.vname);
            info.setPwd(pwd);
            // reg_type "3" marks a visitor account, which goes into the visitor history instead of
            // the normal one.
            if (AccountSettings.regType.equals("3")) {
                AccountSettings.isVisitor = true;
                info.setVisitor(true);
                AccountHistory.storeVisitorAccount(activity, info);
            } else {
                AccountSettings.isVisitor = false;
                info.setVisitor(false);
                AccountHistory.storeAccount(activity, info);
            }
            AccountSettings.showNormalAccountIcon = !AccountSettings.isVisitor;

            // Store SDK prefs
            SdkPrefs.setUserId(activity, AccountSettings.uid);
            SdkPrefs.setUsername(activity, AccountSettings.uname);
            SdkPrefs.setUserVname(activity, AccountSettings.vname);
            SdkPrefs.setPwd(activity, pwd);
            SdkPrefs.setSdkBooleanVisitor(activity, AccountSettings.isVisitor);
            SdkPrefs.setToken(activity, AccountSettings.accessToken);
            SdkPrefs.setRsdkIsFirstLogin(activity, false);
            // The login counter is kept as a decimal string, so "0" becomes "1" here. A
            // non-numeric value throws NumberFormatException; the catch below handles it after the
            // preferences above were already written.
            SdkPrefs.setRsdkSdkLoginTimes(activity, String.valueOf(Integer.parseInt(SdkPrefs.getRsdkSdkLoginTimes(activity)) + 1));

            AccountStore.saveAccount(activity, info);

            if (json.has("float_icon")) {
                FloatItemRegistry.setIconUrl(json.getString("float_icon"));
            }

            // The listener hears success before the ID-card and confirmation steps. loginCallback
            // or switchCallback is called only later, from showLoginConfirm.
            listener.onSuccess();


            final Bundle bundle = new Bundle();
            bundle.putString("uid", AccountSettings.uid);
            bundle.putString("uname", AccountSettings.uname);
            bundle.putString("vname", AccountSettings.vname);
            bundle.putString("token", AccountSettings.accessToken);

            // A timer from an earlier login is cancelled before checkIdCardState may create a new
            // one.
            if (verifyTimer != null) {
                verifyTimer.cancel();
                verifyTimer = null;
            }

            // userInfo is null when u_info was absent, and checkIdCardState then goes straight to
            // onDone.
            checkIdCardState(activity, userInfo, new IdCardDialog.OnDone() {
                @Override
                public void onDone() {
                    // An empty string is passed on when app_active is missing or cannot be read.
                    String activeData = "";
                    try {
                        if (json.has("app_active")) {
                            activeData = json.getString("app_active");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ActiveFlow.runActiveFlow(activity, activeData, new ActiveFlow.ActiveCallback() {
                        @Override
                        public void onComplete() {
                            // The server web dialog is opened before the confirmation dialog is
                            // built.
                            showServerDialog(activity, json);
                            showLoginConfirm(activity, AccountSettings.vname, isLoginFlow, bundle);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.log(LOG_TAG, "login exception --> " + e.toString());
            // The listener is told of the failure only while the login dialog is showing. The flow
            // callback chosen by isLoginFlow is called regardless.
            if (loginDialog != null && loginDialog.isShowing()) {
                listener.onFailed("data parse error.");
            }
            if (isLoginFlow) {
                loginCallback.onFailed("data parse error.");
            } else {
                switchCallback.onFailed("data parse error.");
            }
        }
    }

    /**
     * force is handed to IdCardDialog, and listener runs when that dialog finishes. Any earlier
     * ID-card dialog is dismissed first.
     */
    private void showIdCardDialog(Activity activity, boolean force, IdCardDialog.OnDone listener) {
        if (idCardDialog != null) {
            if (idCardDialog.isShowing()) {
                idCardDialog.dismiss();
            }
            idCardDialog = null;
        }
        idCardDialog = new IdCardDialog(activity, force, listener)
                .showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true);
        idCardDialog.show();
    }

    /**
     * Shows a dialog only for an unconfirmed ID (id_confirm "0") with a nonzero state, and in
     * those cases the dialog takes the listener and the method returns without calling onDone.
     * State 1, and state 3 with force "1", give a forced dialog; state 2 gives an optional one.
     * State 3 with any other force gives an optional dialog plus periodic re-checks. Every other
     * case, including missing keys and unknown states, falls through to onDone.
     */
    private void checkIdCardState(final Activity activity, JSONObject uInfo, IdCardDialog.OnDone listener) {
        try {
            if (uInfo != null && uInfo.has("id_card")) {
                JSONObject idCardInfo = uInfo.getJSONObject("id_card");
                String idConfirm = idCardInfo.getString("id_confirm");
                if (idConfirm.equals("0")) {
                    String state = idCardInfo.getString("state");
                    if (!state.equals("0")) {
                        if (state.equals("1")) {
                            showIdCardDialog(activity, true, listener);
                            return;
                        } else if (state.equals("2")) {
                            showIdCardDialog(activity, false, listener);
                            return;
                        } else if (state.equals("3")) {
                            if (idCardInfo.getString("force").equals("1")) {
                                showIdCardDialog(activity, true, listener);
                                return;
                            } else {
                                showIdCardDialog(activity, false, listener);
                                if (verifyTimer != null) {
                                    verifyTimer.cancel();
                                    verifyTimer = null;
                                }
                                // Ticks every 30 minutes over 3 hours, and each tick posts a state
                                // query to the main thread.
                                verifyTimer = new CountDownTimer(VERIFY_INTERVAL_MS, VERIFY_DELAY_MS) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        SdkLogger.log(LOG_TAG, "verifyDownTimer onTick --> " + millisUntilFinished);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                reportIdentifyState(activity);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFinish() {
                                        SdkLogger.log(LOG_TAG, "verifyDownTimer onFinish.");
                                    }
                                };
                                // The start is delayed by another 30 minutes. The null check
                                // covers the timer having been cancelled and cleared meanwhile,
                                // and release removes this pending post.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (verifyTimer != null) {
                                            verifyTimer.start();
                                        }
                                    }
                                }, VERIFY_DELAY_MS);
                            }
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.onDone();
    }

    /**
     * Queries the real-name state again. A confirmed ID stops the re-checks, and states 1 and 2
     * show forced and optional dialogs. State 3 shows an optional dialog while force is "0", and
     * otherwise a forced dialog that also stops the timer. These dialogs get empty callbacks, so
     * they never restart the login chain.
     */
    private void reportIdentifyState(final Activity activity) {
        BindService.queryIdentifyState(activity, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                try {
                    JSONObject obj = new JSONObject(response.body);
                    String state = obj.getString("state");
                    String idConfirm = obj.getString("id_confirm");
                    String force = obj.getString("force");
                    if (idConfirm.equals("1")) {
                        if (verifyTimer != null) {
                            verifyTimer.cancel();
                        }
                        verifyTimer = null;
                    } else if (state.equals("1")) {
                        showIdCardDialog(activity, true, new IdCardDialog.OnDone() {
                            @Override
                            public void onDone() {
                            }
                        });
                    } else if (state.equals("2")) {
                        showIdCardDialog(activity, false, new IdCardDialog.OnDone() {
                            @Override
                            public void onDone() {
                            }
                        });
                    } else if (state.equals("3")) {
                        if (force.equals("0")) {
                            showIdCardDialog(activity, false, new IdCardDialog.OnDone() {
                                @Override
                                public void onDone() {
                                }
                            });
                        } else {
                            showIdCardDialog(activity, true, new IdCardDialog.OnDone() {
                                @Override
                                public void onDone() {
                                }
                            });
                            if (verifyTimer != null) {
                                verifyTimer.cancel();
                            }
                            verifyTimer = null;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SdkLogger.log(LOG_TAG, "identifyReport --> onSuccessHandle --> exception --> " + e.toString());
                }
            }

            @Override
            public void onFailure(int code, String errMsg) {
                // Failures are only logged, and the timer keeps running, so the next tick queries
                // again.
                SdkLogger.log(LOG_TAG, "identifyReport --> \ncode --> " + code + "\nerrorMsg --> " + errMsg);
            }
        });
    }

    /**
     * Opens a web dialog only when the reply has a "dialog" object; a state of "1" selects
     * landscape, any other value portrait. Errors are printed and ignored, so the login chain
     * continues.
     */
    private void showServerDialog(Activity activity, JSONObject jObj) {
        try {
            if (jObj.has("dialog")) {
                JSONObject dialogInfo = jObj.getJSONObject("dialog");
                if (dialogInfo != null) {
                    String url = JsonHelper.getString(dialogInfo, "url");
                    boolean isLandscape = "1".equals(JsonHelper.getString(dialogInfo, "state"));
                    WebPageOpener.showUrlDialog(activity, isLandscape, url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog's boolean result is ignored: any answer completes the login. It sets the floating
     * ball switch, clears the flow flag and hands the bundle to the login or switch callback.
     */
    private void showLoginConfirm(final Activity activity, String vname, final boolean isLoginFlow, final Bundle bundle) {
        if (verifyDialog != null) {
            if (verifyDialog.isShowing()) {
                verifyDialog.dismiss();
            }
            verifyDialog = null;
        }
        verifyDialog = new VerifyDialog(activity, false, vname, new VerifyDialog.OnVerifyResult() {
            @Override
            public void onResult(boolean result) {
                loggedIn = true;
                SdkPrefs.setFwBallSwitch(activity, true);
                loginFlowActive = false;
                if (isLoginFlow) {
                    loginCallback.onSuccess(bundle);
                } else {
                    switchCallback.onSuccess(bundle);
                }
                FloatingManager.dismissDialog();
                // Visitors are then offered a shortcut to the account settings.
                if (AccountSettings.isVisitor) {
                    showVisitorBindTips(activity);
                }
            }
        });
        verifyDialog.show();
    }

    private void showVisitorBindTips(final Activity activity) {
        // All three texts are string resources looked up by name. Confirming opens the account
        // settings and cancelling does nothing.
        MessageUtil.showConfirmDialog(activity, true,
                activity.getString(ResourceUtil.getStringId("rsdk_common_visitor_bind_tips", activity)),
                activity.getString(ResourceUtil.getStringId("rsdk_common_next_time", activity)),
                activity.getString(ResourceUtil.getStringId("rsdk_common_to_setting", activity)),
                new DialogCallbacks.OnChoice() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        SJoySdkCore.getInstance().openAccountSettings();
                    }
                });
    }

    /**
     * Only resets the flow flag and logs. No callback or dialog is touched.
     */
    public void onLoginFail(Activity activity, String errMsg, boolean isLoginFlow) {
        loginFlowActive = false;
        SdkLogger.log(LOG_TAG, "LoginFail --> \nerrorMsg --> " + errMsg + "\nisLoginFlow --> " + isLoginFlow);
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending post on the handler, including the
     * delayed timer start and queued state queries. The callbacks and the activity reference are
     * kept.
     */
    public void release() {
        loggedIn = false;
        if (verifyTimer != null) {
            verifyTimer.cancel();
        }
        verifyTimer = null;
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        loginDialog = null;
        if (verifyDialog != null && verifyDialog.isShowing()) {
            verifyDialog.dismiss();
        }
        verifyDialog = null;
        if (idCardDialog != null && idCardDialog.isShowing()) {
            idCardDialog.dismiss();
        }
        idCardDialog = null;
        handler.removeCallbacksAndMessages(null);
    }
}
