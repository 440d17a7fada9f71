/*
 * Receives a Bundle on success, or a message on failure.
 */
package com.dalterio.framework.callback;

import android.os.Bundle;

/**
 * 结果回调
 */
public interface RSResultCallback {
    void onSuccess(Bundle bundle);

    void onFail(String msg);
}
