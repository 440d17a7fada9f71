/*
 * Assorted helpers with no shared state: map-to-JSON text, MD5 digests through CryptoUtils, coarse
 * network classification, an intent-availability check, launching a group-join deep link, and
 * reading an assets text file. Most of them catch their own failures and return a fallback value
 * or show a Toast.
 */
package com.dalterio.framework.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * 参数格式化等杂项工具
 */
public class ParamFormatter {

    // map 转 JSON 文本，null 返回 "{}"
    public static String format(HashMap<String, String> map) {
        if (map == null) {
            return "{}";
        }
        // An empty map also gives "{}".
        return new JSONObject(map).toString();
    }

    public static String mapToString(HashMap<String, String> map) {
        return format(map);
    }

    // 生成摘要（MD5 十六进制）
    public static String encode(String text) {
        // Delegates to CryptoUtils.md5, so the result is 32 lowercase hex characters, or "" on
        // failure.
        return CryptoUtils.md5(text);
    }

    // 网络类型：WIFI / 4G / 3G / 2G / NONE / UNKNOWN
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager or no active network both count as "NONE".
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Mobile subtypes map by generation: the five listed older types give "2G", LTE
                // gives "4G" and NR gives "5G". Every other subtype, including unknown ones, falls
                // back to "3G".
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return "5G";
                    default:
                        return "3G";
                }
            }
            // A connection that is neither Wi-Fi nor mobile, such as ethernet, reports "UNKNOWN".
            // So does any exception, such as a SecurityException when the network-state permission
            // is missing.
            return "UNKNOWN";
        } catch (Exception e) {
            return "UNKNOWN";
        }
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        // True when at least one activity can handle the intent; flag 0 applies no extra match
        // filtering.
        return !pm.queryIntentActivities(intent, 0).isEmpty();
    }

    // 打开QQ加群
    public static void openQq(Context context, String key) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // key is appended as it is, so none of its characters are escaped.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // When no installed app handles the URI, startActivity throws
            // ActivityNotFoundException, which becomes a short Toast here.
            Toast.makeText(context, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
        }
    }

    // 读取 assets 文本文件，失败返回 ""
    public static String readFile(Context context, String path) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks and none are added back, so "a\nb" is returned as
                // "ab".
                sb.append(line);
            }
        } catch (Exception e) {
            return "";
        }
        return sb.toString();
    }
}
