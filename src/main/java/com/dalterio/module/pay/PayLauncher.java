/*
 * Keeps one pending payment callback in a static field. startPay stores it and starts
 * RSDKPayActivity with the pay type, URL and trade data, and the activity later reports through
 * the package-private notify methods. Each notify method takes and clears the field before calling
 * out, so only the first report for a payment reaches its callback.
 */
package com.dalterio.module.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalterio.framework.callback.RSActionCallback;

/**
 * 打开支付页面（RSDKPayActivity），页面的支付结果经 RSActionCallback 返回，每次支付只回调一次。
 */
public class PayLauncher {

    /**
     * Shared across calls; null means no payment is waiting for a result.
     */
    private static RSActionCallback payCallback;

    public static void startPay(Activity activity, String payUrl, String tradeData, RSActionCallback callback) {
        // 上一笔未返回结果的支付按取消处理
        notifyCancel("pay_cancel");
        payCallback = callback;

        Bundle bundle = new Bundle();
        bundle.putString(RSDKPayActivity.EXTRA_PAY_TYPE, RSDKPayActivity.PAY_TYPE_THIRD);
        bundle.putString(RSDKPayActivity.EXTRA_PAY_URL, payUrl);
        bundle.putString(RSDKPayActivity.EXTRA_PAY_DATA, tradeData);
        Intent intent = new Intent(activity, RSDKPayActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Clearing before invoking means a callback that starts a new payment from onSuccess keeps its
     * new callback and does not have it wiped.
     */
    static void notifySuccess(Bundle bundle) {
        RSActionCallback callback = payCallback;
        payCallback = null;
        if (callback != null) {
            callback.onSuccess(bundle);
        }
    }

    static void notifyFailed(String msg) {
        RSActionCallback callback = payCallback;
        payCallback = null;
        if (callback != null) {
            callback.onFailed(msg);
        }
    }

    static void notifyCancel(String msg) {
        RSActionCallback callback = payCallback;
        payCallback = null;
        if (callback != null) {
            callback.onCancel(msg);
        }
    }
}
