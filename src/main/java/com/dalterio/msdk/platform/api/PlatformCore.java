/*
 * Base for a channel: it extends the dispatcher so it shares the dispatcher's context, callback,
 * config, pay data and role fields, and it implements every channel hook as an empty method, so a
 * subclass overrides only the hooks its channel needs. The protected helpers give subclasses
 * access to those fields, send channel login data to the server, and turn a login or switch
 * outcome into the matching game callback.
 */
package com.dalterio.msdk.platform.api;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dalterio.framework.callback.RSCLoginCallback;
import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.log.SdkLogger;
import com.dalterio.msdk.SJoyMsdkCallback;
import com.dalterio.msdk.base.MsdkDispatcher;
import com.dalterio.msdk.interfaces.MsdkMInterface;
import com.dalterio.msdk.login.LoginResponseParser;
import com.dalterio.msdk.model.MacBean;
import com.dalterio.msdk.model.constant.MsdkConstant;
import com.dalterio.msdk.request.SdkRequest;

import java.util.HashMap;

/**
 * 渠道调用SDK功能实现类
 */
public class PlatformCore extends MsdkDispatcher implements MsdkMInterface {
    protected static final String MY_TAG = "Channel";

    /**
     * setPlatform runs before the dispatcher's doInit, so this instance is already registered as
     * the channel while initialization proceeds.
     */
    @Override
    public void doInit(Context context, String extra, SJoyMsdkCallback sJoyMsdkCallback) {
        //设置当前渠道实现后再初始化
        setPlatform(this);
        super.doInit(context, extra, sJoyMsdkCallback);
    }

    //渠道请求登录服务器
    protected void loginToServer(HashMap<String, String> params, final RSCLoginCallback loginCallback) {
        // A null or empty map fails at once through the callback, with no request made.
        if (params == null || params.isEmpty()) {
            loginCallback.onFail("渠道信息为空！");
        } else {
            // The map is sent as one JSON string, which postLogin puts under cch_login_data.
            SdkRequest.postLogin(mContext, PlatformUtils.mapToJson(params), new RSHttpCallback() {
                @Override
                public void onSuccess(String response) {
                    // mContext is read when the response arrives, so a setPlatformContext call in
                    // between changes the context the parser receives; the parser also gets the
                    // caller's callback to report the result.
                    LoginResponseParser.parseLoginResponse(mContext, response, loginCallback);
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    // The callback gets only the prefixed message, and the error code is dropped.
                    loginCallback.onFail("NetWork Error --> " + errorMessage);
                }
            });
        }
    }

    //Log输出
    protected void sendLog(String text) {
        SdkLogger.log(MY_TAG, text);
    }

    //获取Context
    protected Context getPlatformContext() {
        return mContext;
    }


    //设置Context
    protected void setPlatformContext(Context context) {
        this.mContext = context;
    }

    //获取公共回调接口
    protected SJoyMsdkCallback getPlatformCallBack() {
        return mCallBack;
    }

    //获取支付额外数据
    protected String getPlatformPayData() {
        return payDataExtra;
    }

    //设置支付额外数据
    protected void setPlatformPayData(String payData) {
        this.payDataExtra = payData;
    }

    //获取渠道配置信息
    protected MacBean getPlatformConfig() {
        return mConfig;
    }

    //设置渠道配置信息
    public void setPlatformConfig(MacBean macConfig) {
        // Unlike the other setters this one is public, so code outside subclasses can replace the
        // channel config.
        this.mConfig = macConfig;
    }

    protected HashMap<String,String> getMCurrentRoleInfo(){
        return mCurrentRoleInfo;
    }

    protected void setMCurrentRoleInfo(HashMap<String,String> roleInfo){
        this.mCurrentRoleInfo = roleInfo;
    }

    //登录与切换回调失败提示
    protected void handleLoginAndSwitchCallbackFail(boolean isSwitch,String errorInfo){
        if(isSwitch){
            mCallBack.onUserSwitchFail(errorInfo);
        }else{
            mCallBack.onLoginFail(errorInfo);
        }
    }

    //登录与切换回调取消提示
    protected void handleLoginAndSwitchCallbackCancel(boolean isSwitch){
        // A cancel is reported through the fail callbacks with a fixed cancel string rather than a
        // separate cancel method, so the game tells the two apart by the message.
        if(isSwitch){
            mCallBack.onUserSwitchFail(MsdkConstant.CALLBACK_SWITCH_CANCEL);
        }else{
            mCallBack.onLoginFail(MsdkConstant.CALLBACK_LOGIN_CANCEL);
        }
    }

    //登录与切换回调成功提示
    protected void handleLoginAndSwitchCallbackBundle(boolean isSwitch,Bundle userBundle){
        // isSwitch picks the callback: true reports a switch success, false a login success, both
        // carrying the same bundle.
        if(isSwitch){
            mCallBack.onUserSwitchSuccess(userBundle);
        }else{
            mCallBack.onLoginSuccess(userBundle);
        }
    }

    /**
     * Empty hooks: a channel that does not override one simply does nothing for that call.
     */
    @Override
    public void mInit(Context context) {

    }

    @Override
    public void mExitGame(Context context) {

    }

    @Override
    public void mUserLogin(Context context) {

    }

    @Override
    public void mUserSwitch(Context context) {

    }

    @Override
    public void mUserPay(Context context, HashMap<String, String> payParams) {

    }

    @Override
    public void mCallExtendsAPI(Bundle bundle) {

    }

    //渠道角色信息方法
    @Override
    public void mRoleCreate(HashMap<String, String> roleInfo) {

    }

    @Override
    public void mRoleEnterGame(HashMap<String, String> roleInfo) {

    }

    @Override
    public void mRoleUpgrade(HashMap<String, String> roleInfo) {

    }

    @Override
    public void mRoleUpdate(HashMap<String, String> roleInfo) {

    }

    @Override
    public void mSubmitExtendsInfo(String type, HashMap<String, String> roleInfo) {

    }

    @Override
    public void mOnStart() {

    }

    @Override
    public void mOnResume() {

    }

    @Override
    public void mOnPause() {

    }

    @Override
    public void mOnStop() {

    }

    @Override
    public void mOnDestroy() {

    }

    @Override
    public void mOnRestart() {

    }

    @Override
    public void mOnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void mOnNewIntent(Intent intent) {

    }

    @Override
    public void mOnConfigurationChanged(Configuration config) {

    }
}
