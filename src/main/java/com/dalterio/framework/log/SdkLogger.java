/*
 * Writes debug-level logcat lines only while DebugSwitch is enabled; a null message prints as
 * "null".
 */
package com.dalterio.framework.log;

import android.util.Log;

import com.dalterio.framework.debug.DebugSwitch;

/**
 * SDK日志，仅在调试开关打开时输出
 */
public class SdkLogger {
    public static void log(String tag, String msg) {
        if (DebugSwitch.isEnabled()) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
