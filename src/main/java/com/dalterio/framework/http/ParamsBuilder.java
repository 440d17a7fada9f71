/*
 * Prepares signed request parameters. build copies the map, fills in the common fields only where
 * they are missing or empty, and signs the whole set with the app key from SdkPrefs. encode turns
 * a map into JSON, encodes it with the app key, and sends it url-encoded as the data field next to
 * the plain app id. encode adds no fields, so sign must already be in the map when it runs.
 */
package com.dalterio.framework.http;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.device.DeviceInfo;
import com.dalterio.framework.util.CryptoUtils;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 请求参数：公共参数、签名、编码
 */
public class ParamsBuilder {

    /**
     * 复制参数并加上公共参数与签名
     */
    public static HashMap<String, String> build(Context context, HashMap<String, String> params) {
        // Copying leaves the caller's map untouched. Null becomes an empty map that still receives
        // every common parameter.
        HashMap<String, String> result = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        addCommonParams(context, result);
        return result;
    }

    /**
     * 加入公共参数（app_id, cch_id, sdk_ver, device_id, tm）并以 app key 签名
     */
    public static void addCommonParams(Context context, HashMap<String, String> params) {
        putIfAbsent(params, "app_id", SdkPrefs.getAppId(context));
        putIfAbsent(params, "cch_id", SdkPrefs.getCchId(context));
        putIfAbsent(params, "sdk_ver", SdkPrefs.getSdkVersion(context));
        putIfAbsent(params, "device_id", DeviceInfo.getInstance().getDeviceId(context));
        // tm is Unix time in whole seconds; for example, a clock of 1234567 ms gives tm 1234.
        putIfAbsent(params, "tm", System.currentTimeMillis() / 1000 + "");
        // sign is always overwritten, and it is computed after the other fields are filled so that
        // it covers them.
        params.put("sign", sign(params, SdkPrefs.getAppKey(context)));
    }

    private static void putIfAbsent(HashMap<String, String> params, String key, String value) {
        // A value already present and non-empty is kept; an empty string counts as absent.
        if (TextUtils.isEmpty(params.get(key))) {
            params.put(key, value);
        }
    }

    /**
     * 签名：按键排序（跳过 sign 与空值）拼接 k1=v1&k2=v2，末尾直接接上密钥，取 MD5 小写十六进制
     */
    public static String sign(HashMap<String, String> params, String key) {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            String v = params.get(k);
            // Null and empty values are left out, so sending a key with an empty value signs the
            // same as omitting it.
            if (k == null || "sign".equals(k) || v == null || v.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(k).append('=').append(v);
        }
        // The key follows the last pair with no separator; for example, a=1 and b=2 with key K
        // hash the string a=1&b=2K.
        sb.append(key == null ? "" : key);
        return CryptoUtils.md5(sb.toString());
    }

    /**
     * 编码整个参数表：app_id=<app id>&data=<urlencode(encodeServer(JSON, app key))>
     */
    public static String encode(Context context, HashMap<String, String> params) {
        // Every entry goes into the JSON, including sign and any empty values that were left out
        // of the signature.
        JSONObject json = params == null ? new JSONObject() : new JSONObject(params);
        String data = CryptoUtils.encodeServer(json.toString(), SdkPrefs.getAppKey(context));
        return "app_id=" + urlEncode(SdkPrefs.getAppId(context)) + "&data=" + urlEncode(data);
    }

    static String urlEncode(String s) {
        try {
            // Null becomes empty, and spaces encode as + under form encoding.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
