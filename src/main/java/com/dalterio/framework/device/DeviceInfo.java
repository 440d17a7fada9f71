/*
 * Supplies device identifiers, reading each from SdkPrefs first and computing it only when nothing
 * is cached. The singleton is created with double-checked locking on a volatile field. The device
 * id is always produced and stored. The MAC and IMEI fall back to an empty string, which is never
 * cached, so every later call tries again.
 */
package com.dalterio.framework.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalterio.framework.config.SdkPrefs;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * 设备标识（缓存在 SdkPrefs），取不到时返回 ""
 */
public class DeviceInfo {
    private static volatile DeviceInfo instance;

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    /**
     * 设备id：首次生成（ANDROID_ID，取不到用 UUID）后保存
     */
    @SuppressLint("HardwareIds")
    public synchronized String getDeviceId(Context context) {
        // Synchronized so that two first calls cannot generate and store two different random ids.
        String id = SdkPrefs.getDev(context);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            id = null;
        }
        // An empty ANDROID_ID, or this one fixed value, is replaced by a random UUID with the
        // dashes removed: 32 hex characters.
        if (TextUtils.isEmpty(id) || "9774d56d682e549c".equals(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        SdkPrefs.setDev(context, id);
        return id;
    }

    /**
     * Mac 地址（系统不允许时为 ""）
     */
    public String getMac(Context context) {
        String mac = SdkPrefs.getDeviceMac(context);
        if (!TextUtils.isEmpty(mac)) {
            return mac;
        }
        mac = "";
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 (case ignored) is read. A null hardware address
                // ends the search with an empty result.
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] addr = ni.getHardwareAddress();
                if (addr == null) {
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : addr) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte is masked to 0..255 and printed as two upper-case hex digits,
                    // joined by colons; for example, bytes 0x0A and 0xFF give 0A:FF.
                    sb.append(String.format("%02X", b & 0xff));
                }
                mac = sb.toString();
            }
        } catch (Exception e) {
            mac = "";
        }
        if (!TextUtils.isEmpty(mac)) {
            SdkPrefs.setDeviceMac(context, mac);
        }
        return mac;
    }

    /**
     * IMEI（无权限或系统不允许时为 ""）
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    public String getImei(Context context) {
        String imei = SdkPrefs.getDeviceImei(context);
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager, a SecurityException when phone permission is absent, or
            // any other Throwable all yield an empty IMEI.
            imei = tm == null ? "" : tm.getDeviceId();
        } catch (Throwable e) {
            imei = "";
        }
        if (imei == null) {
            imei = "";
        }
        if (!imei.isEmpty()) {
            SdkPrefs.setDeviceImei(context, imei);
        }
        return imei;
    }
}
