package com.dalterio.msdk.interfaces;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dalterio.msdk.SJoyMsdkCallback;

import java.util.HashMap;

/**
 * SdkAPI接口
 */
public interface MsdkInterface {

    /**
     * 开发者初始化
     * @param context 上下文
     * @param extre 额外信息
     * @param sJoyMsdkCallback 回调
     */
    public void doInit(Context context, String extre,SJoyMsdkCallback sJoyMsdkCallback);

    /**
     * 退出游戏
     * @param context 上下文
     */
    public void doExitGame(Context context);

    /**
     * 用户登录
     * @param context 上下文
     */
    public void userLogin(Context context);

    /**
     * 用户切换
     * @param context 上下文
     */
    public void userSwitch(Context context);

    /**
     * 用户支付
     * @param context 上下文
     * @param extra 额外信息
     */
    public void userPay(Context context, HashMap<String,String> extra);

    /**
     * 调用其他接口
     * @param bundle 额外信息
     */
    public void callExtendsAPI(Bundle bundle);

    /**
     * 角色创建
     * @param userRoleInfo 玩家角色信息
     */
    public void roleCreate(HashMap<String,String> userRoleInfo);

    /**
     * 角色进入游戏
     * @param userRoleInfo 玩家角色信息
     */
    public void roleEnterGame(HashMap<String,String> userRoleInfo);

    /**
     * 角色升级
     * @param userRoleInfo 玩家角色信息
     */
    public void roleUpgrade(HashMap<String,String> userRoleInfo);

    /**
     * 角色数据更新
     * @param userRoleInfo 玩家角色信息
     */
    public void roleUpdate(HashMap<String,String> userRoleInfo);

    /**
     * 用户数据提交
     * @param type 数据类型
     * @param userRoleInfo 用户信息
     */
    public void submitExtendsInfo(String type, HashMap<String, String> userRoleInfo);

    /**
     * SDK打开客服系统
     * @param context 上下文
     */
    public void openSdkCustomerService(Context context);

    /**
     * SDK打开WebView浏览网页
     * @param context 上下文
     * @param title 标题
     * @param url 地址
     */
    public void openSdkWebPage(Context context, String title, String url);

    /**
     * 对应Activity onStart 生命周期
     */
    public void onStart();

    /**
     * 对应Activity onResume 生命周期
     */
    public void onResume();

    /**
     * 对应Activity onPause 生命周期
     */
    public void onPause();

    /**
     * 对应Activity onStop 生命周期
     */
    public void onStop();

    /**
     * 对应Activity onDestroy 生命周期
     */
    public void onDestroy();

    /**
     * 对应Activity onRestart 生命周期
     */
    public void onRestart();

    /**
     * 对应Activity onActivityResult
     * @param requestCode 请求码
     * @param resultCode 返回码
     * @param data 数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 对应Activity onNewIntent 生命周期
     * @param intent Intent
     */
    public void onNewIntent(Intent intent);

    /**
     * 对应Activity onConfigurationChanged 生命周期
     * @param config 配置信息
     */
    public void onConfigurationChanged(Configuration config);



}
