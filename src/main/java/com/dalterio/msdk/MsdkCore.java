/*
 * Exposes the SDK entry points to the game and forwards most of them unchanged to the one
 * MsdkManager built in the constructor. Lifecycle callbacks, login, payment, role reports and web
 * pages go straight through, while device identifiers and app config come from static helpers
 * instead. The translate-named methods map onto the manager's report callback and event methods.
 * The Context saved by doInit is read only by visitorBindAccount, so doInit must run first for
 * that method to have a context.
 */
package com.dalterio.msdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dalterio.framework.config.H5UrlConfig;
import com.dalterio.framework.device.DeviceInfo;
import com.dalterio.framework.util.MessageUtil;
import com.dalterio.module.account.AccountStore;
import com.dalterio.module.account.LoginManager;
import com.dalterio.module.account.bean.AccountInfo;
import com.dalterio.module.account.data.AccountHistory;
import com.dalterio.module.common.DialogCallbacks;
import com.dalterio.module.translate.TranslateCallback;
import com.dalterio.msdk.base.MsdkManager;
import com.dalterio.msdk.interfaces.MsdkInterface;
import com.dalterio.msdk.model.MAppConfig;
import com.dalterio.msdk.model.bean.AppBean;
import com.dalterio.msdk.platform.api.GameLifeCycleLike;

import java.util.HashMap;

public class MsdkCore implements MsdkInterface {
    /**
     * Public, so callers can reach the manager directly and bypass these forwarding methods.
     */
    public MsdkManager sdkCore;

    /**
     * Assigned only in doInit and null until then.
     */
    private Context mContext;

    /**
     * Passes the game's lifecycle object into the manager, while the no-argument constructor
     * builds the manager without one.
     */
    public MsdkCore(GameLifeCycleLike lifeCycle) {
        sdkCore = new MsdkManager(lifeCycle);
    }

    public MsdkCore() {
        sdkCore = new MsdkManager();
    }

    @Override
    public void doInit(Context context, String appKey, SJoyMsdkCallback msdkCallback) {
        sdkCore.doInit(context, appKey, msdkCallback);
        // Assigned after the manager's own init call returns, and read later by
        // visitorBindAccount.
        mContext = context;
    }

    @Override
    public void userLogin(Context context) {
        sdkCore.userLogin(context);
    }

    @Override
    public void userSwitch(Context context) {
        sdkCore.userSwitch(context);
    }

    @Override
    public void userPay(Context context, HashMap<String, String> hashMap) {
        sdkCore.userPay(context, hashMap);
    }

    @Override
    public void doExitGame(Context context) {
        sdkCore.doExitGame(context);
    }

    @Override
    public void callExtendsAPI(Bundle bundle) {
        sdkCore.callExtendsAPI(bundle);
    }

    @Override
    public void roleCreate(HashMap<String, String> hashMap) {
        sdkCore.roleCreate(hashMap);
    }

    @Override
    public void roleEnterGame(HashMap<String, String> hashMap) {
        sdkCore.roleEnterGame(hashMap);
    }

    @Override
    public void roleUpgrade(HashMap<String, String> hashMap) {
        sdkCore.roleUpgrade(hashMap);
    }

    @Override
    public void roleUpdate(HashMap<String, String> hashMap) {
        sdkCore.roleUpdate(hashMap);
    }

    @Override
    public void submitExtendsInfo(String requestCode, HashMap<String, String> infoMap) {
        sdkCore.submitExtendsInfo(requestCode, infoMap);
    }

    @Override
    public void onStart() {
        sdkCore.onStart();
    }

    @Override
    public void onResume() {
        sdkCore.onResume();
    }

    @Override
    public void onPause() {
        sdkCore.onPause();
    }

    @Override
    public void onStop() {
        sdkCore.onStop();
    }

    @Override
    public void onDestroy() {
        sdkCore.onDestroy();
    }

    @Override
    public void onRestart() {
        sdkCore.onRestart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sdkCore.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        sdkCore.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        sdkCore.onConfigurationChanged(newConfig);
    }

    public AppBean getAppConfig(Context context) {
        // Builds the config through MAppConfig on each call instead of asking the manager.
        return MAppConfig.initConfig(context);
    }

    public String getSdkDev(Context context) {
        // These three getters read from the shared DeviceInfo instance and do not go through the
        // manager.
        return DeviceInfo.getInstance().getDeviceId(context);
    }

    public String getSdkMac(Context context) {
        return DeviceInfo.getInstance().getMac(context);
    }

    public String getSdkIMEI(Context context) {
        return DeviceInfo.getInstance().getImei(context);
    }

    @Override
    public void openSdkCustomerService(Context context) {
        sdkCore.openSdkCustomerService(context);
    }

    @Override
    public void openSdkWebPage(Context context, String url, String title) {
        sdkCore.openSdkWebPage(context, url, title);
    }

    public void initGoogleTranslate(TranslateCallback reportCallback) {
        // Registers the callback on the manager, and the three google methods below report through
        // that same manager.
        sdkCore.setReportCallback(reportCallback);
    }

    public void googleTranslate(String label, String msg, String to) {
        // Label, message and target language become the three values of a single reported event.
        sdkCore.reportEventWithValues(label, msg, to);
    }

    public void googleDetectLanguage(String msg) {
        sdkCore.reportEvent(msg);
    }

    /**
     * The language and message are forwarded as one event with a single value.
     */
    public void googleCheckSupportLanguage(String language, String msg) {
        sdkCore.reportEventWithValue(language, msg);
    }

    public String getH5SDKUrl() {
        // Returns the static field as it stands at the time of the call.
        return H5UrlConfig.h5sdkUrl;
    }

    /**
     * 游客绑定向外提供的接口方法，接入方应用
     */
    public void visitorBindAccount(String userName, String password) {
        // Builds the bound account as a non-visitor whose display name is the user name.
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setUserName(userName);
        accountInfo.setDisplayName(userName);
        accountInfo.setPassword(password);
        accountInfo.setVisitor(false);
        // The previously saved account is cleared first, so the save two lines below is not wiped
        // out. The new account is also added to the account history before it is saved as the
        // current one.
        AccountStore.clearSavedAccount(mContext);
        AccountHistory.storeAccount(mContext, accountInfo);
        AccountStore.saveAccount(mContext, accountInfo);
        // Logout runs only when the user taps confirm in this dialog.
        MessageUtil.showConfirmDialog(mContext, "帐号绑定成功，请重新登录游戏！", new DialogCallbacks.OnConfirm() {
            @Override
            public void onConfirm() {
                LoginManager.getInstance().logout();
            }
        });

    }
}
