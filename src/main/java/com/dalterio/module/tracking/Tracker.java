/*
 * Entry point for analytics uploads: each public method logs what it is about to send, hands the
 * payload to TrackerApi, and then only logs the server reply. Device activation is the one
 * exception, because it retries on failure. Call startSession at the start of a session: it resets
 * the shared retry counter and stores the run id that uploadRunLog later reads back from SdkPrefs.
 * All state is static, so every caller in the process shares it.
 */
package com.dalterio.module.tracking;

import android.content.Context;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.device.DeviceInfo;
import com.dalterio.framework.log.SdkLogger;
import com.dalterio.framework.util.ParamFormatter;

import java.util.HashMap;

/**
 * 用于数据打点统计
 */

public class Tracker {

    private static final String logTag = "RSTracker";
    /**
     * Upper bound on re-sends after a failed device activation: one first attempt plus at most
     * three retries, so four requests in total.
     */
    private static final int MAX_RETRY = 3;
    /**
     * Shared retry count for activation, reset only by startSession, so a later trackDeviceActive
     * in the same session starts from whatever count is left.
     */
    private static int retryCount = 0;

    /**
     * 初始化信息
     */
    public static void startSession(Context context) {
        retryCount = 0;

        // The run id is the device id with the current millisecond time appended, then encoded, so
        // each startSession call tags the following run-log uploads with a fresh id.
        SdkPrefs.setSdkRunId(context, ParamFormatter.encode(DeviceInfo.getInstance().getDeviceId(context) + System.currentTimeMillis()));
    }

    /**
     * 设备数据采集（激活）
     */
    public static void trackDeviceActive(final Context context) {
        logDebug("trackDeviceActive do.");

        TrackerApi.uploadDeviceActive(context, new RSHttpCallback() {
            @Override
            public void onSuccess(String jsonString) {
                logDebug("trackDeviceActive onSuccess --> "+jsonString);

            }

            @Override
            public void onFail(int code, String err) {
                logDebug("trackDeviceActive onFail --> "+err);
                // Only failure leads to a retry; a success leaves the counter unchanged.
                retryDeviceActive(context);
            }
        });
    }

    /**
     * 设备数据上传，失败重试
     */
    private static void retryDeviceActive(Context context) {
        // The count is raised before the check, so counts 1 to 3 re-send and the fourth failure
        // stops: 3 becomes 4, 4 <= 3 is false, and no request follows. Retries go out at once,
        // with no delay.
        retryCount++;

        if (retryCount <= MAX_RETRY) {
            trackDeviceActive(context);
        }
    }

    /**
     * 角色数据上传
     */
    public static void reportRoleEvent(Context context, String action, HashMap<String, String> roleInfo) {
        // The role map is flattened to a string by ParamFormatter.format, so TrackerApi receives a
        // string rather than the map.
        logDebug("trackRoleAction do. \naction --> "+action+"\ninfos --> "+ParamFormatter.format(roleInfo));

        TrackerApi.uploadRoleAction(context, action, ParamFormatter.format(roleInfo), new RSHttpCallback() {
            @Override
            public void onSuccess(String jsonString) {
                logDebug("trackRoleAction \naction --> "+action+"\nonSuccess --> "+jsonString);

            }

            @Override
            public void onFail(int code, String err) {
                logDebug("trackRoleAction \naction --> "+action+"\nonFail --> "+err);
            }
        });

    }

    /**
     * SDK运行日志上传
     */
    public static void trackSDKRunLog(Context context, String runAction) {
        logDebug("trackSDKRunLog do. runAction --> "+runAction);

        TrackerApi.uploadRunLog(context, runAction, new RSHttpCallback() {
            @Override
            public void onSuccess(String jsonString) {
                logDebug("trackSDKRunLog \naction --> "+runAction+"\nonSuccess --> "+jsonString);

            }

            @Override
            public void onFail(int code, String err) {
                logDebug("trackSDKRunLog \naction --> "+runAction+"\nonFail --> "+err);
            }
        });
    }

    /**
     * SDK异常日志上传
     */
    public static void trackSDKError(Context context, String errorAction, String msg) {
        logDebug("trackSDKError do. \nerrorAction --> "+errorAction+"\nerrorMsg --> "+msg);

        TrackerApi.uploadSdkError(context, errorAction, msg, new RSHttpCallback() {
            @Override
            public void onSuccess(String jsonString) {
                logDebug("trackSDKError\nerrorAction --> "+errorAction+"\nonSuccess --> "+jsonString);
            }

            @Override
            public void onFail(int code, String err) {
                logDebug("trackSDKError\nerrorAction --> "+errorAction+"\nonFail --> "+err);
            }
        });
    }

    /**
     * All tracking logs go through SdkLogger under the one "RSTracker" tag.
     */
    private static void logDebug(String msg){
        SdkLogger.log(logTag, msg);
    }

}
