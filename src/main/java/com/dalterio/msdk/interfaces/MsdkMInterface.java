/*
 * Channel hooks that mirror the SDK's public actions and the host Activity's lifecycle. Init,
 * exit, login, switch and pay take a Context, and pay also takes a string map of parameters. Role
 * events take a role-info map, and mSubmitExtendsInfo adds a type string to it. The lifecycle,
 * activity-result, new-intent and configuration hooks follow the Activity callbacks of the same
 * names. As an interface it declares all of them abstract, so any implementor must supply every
 * one.
 */
package com.dalterio.msdk.interfaces;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

/**
 * 渠道实现接口（M流程），由PlatformCore的子类按需重写
 */
public interface MsdkMInterface {

    public void mInit(Context context);

    public void mExitGame(Context context);

    public void mUserLogin(Context context);

    public void mUserSwitch(Context context);

    public void mUserPay(Context context, HashMap<String, String> payParams);

    public void mCallExtendsAPI(Bundle bundle);

    public void mRoleCreate(HashMap<String, String> roleInfo);

    public void mRoleEnterGame(HashMap<String, String> roleInfo);

    public void mRoleUpgrade(HashMap<String, String> roleInfo);

    public void mRoleUpdate(HashMap<String, String> roleInfo);

    public void mSubmitExtendsInfo(String type, HashMap<String, String> roleInfo);

    public void mOnStart();

    public void mOnResume();

    public void mOnPause();

    public void mOnStop();

    public void mOnDestroy();

    public void mOnRestart();

    public void mOnActivityResult(int requestCode, int resultCode, Intent data);

    public void mOnNewIntent(Intent intent);

    public void mOnConfigurationChanged(Configuration config);
}
