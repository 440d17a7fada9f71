/*
 * Success and failure methods for init, login, account switch, payment, logout and game exit.
 * Success results for login, switch and payment carry a Bundle, failures carry a message string,
 * and the logout and exit results take no arguments except the logout failure message.
 */
package com.dalterio.msdk;

import android.os.Bundle;

/**
 * SDK向游戏返回结果的回调接口
 */
public interface SJoyMsdkCallback {

    // 初始化结果
    public void onInitSuccess();

    public void onInitFail(String msg);

    // 登录结果
    public void onLoginSuccess(Bundle bundle);

    public void onLoginFail(String msg);

    // 切换帐号结果
    public void onUserSwitchSuccess(Bundle bundle);

    public void onUserSwitchFail(String msg);

    // 支付结果
    public void onPaySuccess(Bundle bundle);

    public void onPayFail(String msg);

    // 注销结果
    public void onLogoutSuccess();

    public void onLogoutFail(String msg);

    // 退出游戏结果
    public void onExitGameSuccess();

    public void onExitGameFail();
}
