/*
 * Builds a parameter map for each tracking endpoint and sends it with HttpRequest, passing the
 * caller's callback straight through. Most methods first pass the map through ParamsBuilder.build
 * with the context; uploadSdkError and sendEmptyRequest send their maps without it. Values are
 * read from SdkPrefs (user name and id, SDK version, run id) and from device helpers. What a
 * request carries therefore depends on what was stored earlier, such as the run id written by
 * Tracker.startSession.
 */
package com.dalterio.module.tracking;

import android.content.Context;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.device.DeviceInfo;
import com.dalterio.framework.http.HttpRequest;
import com.dalterio.framework.http.ParamsBuilder;
import com.dalterio.framework.util.DeviceDataUtil;
import com.dalterio.framework.util.ParamFormatter;
import com.dalterio.framework.util.ScreenUtil;
import com.dalterio.open.common.DeviceUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 数据采集接口
 */

public class TrackerApi {


    /**
     * 角色日志上传
     */
    public static void uploadRoleAction(Context context, String action, String roleInfo, RSHttpCallback callback) {

        //提交的参数列表
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", action);
        params.put("role_info", roleInfo);
        params.put("device_id", DeviceInfo.getInstance().getDeviceId(context));

        // The user name and id are packed into one JSON object, encrypted with
        // DeviceDataUtil.encrypt and sent as the single "uinfo" field, whereas uploadUserDevice
        // sends them as plain fields.
        JSONObject uinfoJson = new JSONObject();
        try {
            uinfoJson.put("uname", SdkPrefs.getUsername(context));
            uinfoJson.put("uid", SdkPrefs.getUserId(context));

            params.put("uinfo", DeviceDataUtil.encrypt(context, uinfoJson.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }


        HttpRequest.request(UrlConfig.roleActionUrl,
                ParamsBuilder.build(context, params), callback);
    }

    /**
     * SDK异常日志
     */
    public static void uploadSdkError(Context context, String errorAction, String errorMsg, RSHttpCallback callback) {

        //提交的参数列表
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("error_msg", errorMsg);
        params.put("action", errorAction);
        params.put("sdk_ver", SdkPrefs.getSdkVersion(context));
        params.put("device_id", DeviceInfo.getInstance().getDeviceId(context));

        // Unlike most uploads here, this map goes to HttpRequest without ParamsBuilder.build.
        HttpRequest.request(UrlConfig.runExceptionUrl, params, callback);
    }

    /**
     * SDK运行日志上传
     */
    public static void uploadRunLog(Context context, String runAction, RSHttpCallback callback) {

        //提交的参数列表
        HashMap<String, String> params = new HashMap<String, String>();
        // run_id links each log entry to the session id that Tracker.startSession last saved.
        params.put("run_id", SdkPrefs.getSdkRunId(context));
        params.put("action", runAction);
        params.put("sdk_ver", SdkPrefs.getSdkVersion(context));
        params.put("device_id", DeviceInfo.getInstance().getDeviceId(context));

        HttpRequest.request(UrlConfig.runLogUrl, ParamsBuilder.build(context, params), callback);
    }


    /**
     * 设备激活上传
     */
    public static void uploadDeviceActive(Context context, RSHttpCallback callback) {

        //提交的参数列表
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sdk_ver", SdkPrefs.getSdkVersion(context));
        params.put("package_name",context.getPackageName());
        params.put("mac", DeviceInfo.getInstance().getMac(context));
        params.put("imei", DeviceInfo.getInstance().getImei(context));
        // Screen width and height become decimal strings by appending an empty string.
        params.put("wpi", ScreenUtil.getWidthPixels(context) + "");
        params.put("hpi", ScreenUtil.getHeightPixels(context) + "");
        params.put("device_brand", DeviceUtils.getManufacturer());
        params.put("device_model", DeviceUtils.getModel());
        params.put("net", ParamFormatter.getNetworkType(context));
        params.put("os_ver", DeviceUtils.getSDKVersionName());
        params.put("os", "android");
        params.put("device_id", DeviceInfo.getInstance().getDeviceId(context));


        HttpRequest.request(UrlConfig.deviceCollectUrl,
                ParamsBuilder.build(context, params), callback);
    }

    /**
     * Sends an empty map, without ParamsBuilder, to the no-params URL; only the callback sees the
     * response.
     */
    public static void sendEmptyRequest(Context context, RSHttpCallback callback) {

        //提交的参数列表
        HashMap<String, String> params = new HashMap<String, String>();

        HttpRequest.request(UrlConfig.noParamsUrl, params, callback);
    }

    /**
     * 角色名上传
     */
    public static void uploadRoleName(Context context, String sid, String roleName, RSHttpCallback callback) {

        //提交的参数列表
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("role_name", roleName);
        params.put("sid", sid);

        HttpRequest.request(UrlConfig.roleNameUrl, ParamsBuilder.build(context, params), callback);
    }

    /**
     * 用户设备信息上传
     */
    public static void uploadUserDevice(Context context, RSHttpCallback callback) {

        //提交的参数列表
        HashMap<String, String> params = new HashMap<String, String>();
        // User name and id travel here as plain fields next to the device details, not encrypted
        // as in uploadRoleAction.
        params.put("mac", DeviceInfo.getInstance().getMac(context));
        params.put("imei", DeviceInfo.getInstance().getImei(context));
        params.put("device_brand", DeviceUtils.getManufacturer());
        params.put("device_model", DeviceUtils.getModel());
        params.put("net", ParamFormatter.getNetworkType(context));
        params.put("uname", SdkPrefs.getUsername(context));
        params.put("uid", SdkPrefs.getUserId(context));
        params.put("os", "android");
        params.put("device_id", DeviceInfo.getInstance().getDeviceId(context));

        HttpRequest.request(UrlConfig.userDeviceUrl, ParamsBuilder.build(context, params), callback);
    }
}
