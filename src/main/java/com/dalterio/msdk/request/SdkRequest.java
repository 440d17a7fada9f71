/*
 * Builds the parameter maps for the platform's init, login, pay and role calls, encodes each with
 * ParamsBuilder.encode and hands the result to HttpRequest with the caller's callback. Init and
 * role submission use GET, login and pay use POST. Every request adds the device id, and the SDK
 * version in init and pay comes from SdkPrefs, which MAppConfig.initConfig writes on a valid
 * config. Nothing is returned, and each outcome reaches only the callback.
 */
package com.dalterio.msdk.request;

import android.content.Context;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.device.DeviceInfo;
import com.dalterio.framework.http.HttpRequest;
import com.dalterio.framework.http.ParamsBuilder;
import com.dalterio.msdk.model.constant.MsdkConstant;
import com.dalterio.open.common.AppUtils;

import java.util.HashMap;

/**
 * 平台API参数请求方法
 */
public class SdkRequest {

    /**
     * 初始化请求
     */
    public static void postInit(Context context, RSHttpCallback callback){
        // 参数配置Map
        HashMap<String, String> params = new HashMap<>();

        // 设置初始化参数
        params.put("mac",  DeviceInfo.getInstance().getMac(context));
        // The device fields come from the DeviceInfo singleton, each read with the given context.
        params.put("imei", DeviceInfo.getInstance().getImei(context));
        params.put("sdk_ver", SdkPrefs.getSdkVersion(context));
        params.put("app_ver", AppUtils.getAppVersionName(context));
        // Concatenating with an empty string turns the version code into text for the string map.
        params.put("app_vercode", AppUtils.getAppVersionCode(context)+"");
        params.put("device_id", DeviceInfo.getInstance().getDeviceId(context));
        // 编码初始化参数
        String encodeParams = ParamsBuilder.encode(context, params);
        // 初始化方法调用
        HttpRequest.get("https://api.example/sdk/v1/Init/_do", encodeParams, callback);

    }

    /**
     * 登录请求
     */
    public static void postLogin(Context context, String cchLoginData, RSHttpCallback httpCallback){
        // 参数配置Map
        HashMap<String, String> params = new HashMap<>();

        // 设置登录请求参数
        params.put("cch_login_data", cchLoginData);
        // Login carries only the channel's data and the device id; no access token is added here.
        params.put("device_id", DeviceInfo.getInstance().getDeviceId(context));
        // 编码登录请求参数
        String encodeParams = ParamsBuilder.encode(context,params);

        // 设置http请求链接
        String httpUrl = UrlConfig.cchLoginUrl;
        // 登录请求方法调用
        HttpRequest.post(httpUrl, encodeParams, httpCallback);

    }

    /**
     * 支付请求
     */
    public static void postPay(Context context, HashMap<String, String> payParams,String cchPayData, RSHttpCallback httpCallback){
        // 参数配置Map
        HashMap<String, String> params = new HashMap<>();

        // 设置支付请求参数
        params.put("order_money", payParams.get(MsdkConstant.PAY_MONEY));
        // A key the game left out gives null from payParams.get, and that null is put in the map
        // as is.
        params.put("app_order_no", payParams.get(MsdkConstant.PAY_ORDER_NO));
        params.put("app_subject", payParams.get(MsdkConstant.PAY_ORDER_NAME));
        params.put("app_ext", payParams.get(MsdkConstant.PAY_ORDER_EXTRA));
        params.put("role_id", payParams.get(MsdkConstant.PAY_ROLE_ID));
        params.put("role_name", payParams.get(MsdkConstant.PAY_ROLE_NAME));
        params.put("role_level", payParams.get(MsdkConstant.PAY_ROLE_LEVEL));
        params.put("sid", payParams.get(MsdkConstant.PAY_SERVER_ID));
        params.put("sname", payParams.get(MsdkConstant.PAY_SERVER_NAME));
        // The access token is read from SdkPrefs at call time, so the pay request carries
        // whatever token was stored last.
        params.put("access_token", SdkPrefs.getToken(context));
        // cchPayData is the channel's own pay data, sent alongside the game's order fields.
        params.put("cch_pay_data", cchPayData);
        params.put("sdk_ver", SdkPrefs.getSdkVersion(context));
        // The os value is always android, from MsdkConstant.SDK_OS.
        params.put("os", MsdkConstant.SDK_OS);
        params.put("device_id", DeviceInfo.getInstance().getDeviceId(context));

        // 编码支付请求参数
        String encodeParams = ParamsBuilder.encode(context,params);

        // 设置http请求链接
        String httpUrl = UrlConfig.cchCreateOrderUrl;
        // 调用支付请求方法
        HttpRequest.post(httpUrl, encodeParams, httpCallback);
    }

    /**
     * 角色信息提交方法
     */
    public static void postRoleInfo(Context context, String serverId, String roleName, RSHttpCallback httpCallback){
        // 参数配置Map
        HashMap<String, String> params = new HashMap<>();

        // 设置角色信息参数
        params.put("role_name", roleName);
        // Only the server id, role name and device id are sent; no role id or level goes with this
        // request.
        params.put("sid", serverId);
        params.put("device_id", DeviceInfo.getInstance().getDeviceId(context));

        // 编码角色信息提交参数
        String encodeParams = ParamsBuilder.encode(context,params);

        // 角色信息提交方法调用
        HttpRequest.get(UrlConfig.roleCreateTimeUrl, encodeParams, httpCallback);

    }
}
