/*
 * Vibrates for the given number of milliseconds when a Vibrator service exists; any exception is
 * swallowed, so the caller never sees a failure.
 */
package com.dalterio.framework.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动
 */
public class VibrateUtil {

    public static void vibrate(Context context, long ms) {
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(ms);
            }
        } catch (Exception e) {
            // 无震动权限时忽略
        }
    }
}
