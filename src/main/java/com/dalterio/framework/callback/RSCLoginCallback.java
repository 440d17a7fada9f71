/*
 * Reports a channel login result, or a request to switch to the own platform.
 */
package com.dalterio.framework.callback;

import android.os.Bundle;

/**
 * 渠道登录回调
 */
public interface RSCLoginCallback {
    void onSuccess(Bundle bundle);

    void onFail(String msg);

    // 切换到自有平台
    void onSwitchPlatform();
}
