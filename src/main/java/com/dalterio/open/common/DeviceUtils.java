/*
 * Thin wrappers that return the device maker, the model name and the Android release string
 * straight from android.os.Build, with no caching or fallback.
 */
package com.dalterio.open.common;

import android.os.Build;

/**
 * 设备信息
 */
public class DeviceUtils {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSDKVersionName() {
        return Build.VERSION.RELEASE;
    }
}
