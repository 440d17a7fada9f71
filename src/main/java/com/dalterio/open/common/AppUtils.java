/*
 * Reads the host app's own package info from the PackageManager and turns every failure into a
 * neutral value: an empty string for the version name, also when it is null, and 0 for the version
 * code.
 */
package com.dalterio.open.common;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 宿主应用信息
 */
public class AppUtils {

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
