/*
 * Reports a user action's outcome: success with a Bundle, or failure or cancel with a message.
 */
package com.dalterio.framework.callback;

import android.os.Bundle;

/**
 * 登录/切换帐号/支付/退出等操作回调
 */
public interface RSActionCallback {
    void onSuccess(Bundle bundle);

    void onFailed(String msg);

    void onCancel(String msg);
}
