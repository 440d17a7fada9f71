/*
 * Listener contract with one method for each Activity lifecycle step plus result, new-intent and
 * configuration-change hooks; each method receives the Context the event happened in and returns
 * nothing, so any reaction has to happen inside the callback.
 */
package com.dalterio.msdk.platform.api;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * 游戏生命周期监听，由MsdkManager在对应的生命周期中回调
 */
public interface GameLifeCycleLike {

    public void onCreate(Context context);

    public void onStart(Context context);

    public void onReStart(Context context);

    public void onResume(Context context);

    public void onPause(Context context);

    public void onStop(Context context);

    public void onDestroy(Context context);

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    public void onNewIntent(Context context, Intent intent);

    public void mOnConfigurationChanged(Context context, Configuration config);
}
