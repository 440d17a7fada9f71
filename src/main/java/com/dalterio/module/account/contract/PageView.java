/*
 * Declares the activity, page manager and toast access that the login-box page views share.
 */
package com.dalterio.module.account.contract;

import android.app.Activity;

import com.dalterio.module.account.LoginPageManager;

/**
 * 登录框中页面的公共视图接口
 */
public interface PageView {
    Activity getActivity();

    LoginPageManager getPageManager();

    void showToast(String msg);
}
