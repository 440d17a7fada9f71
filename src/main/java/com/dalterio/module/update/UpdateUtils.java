/*
 * Static helpers for UpdateDialog: they show it with enter and exit animations, derive a local APK
 * name from the download URL, launch the system package installer, and turn byte counts into the
 * short size text used for progress.
 */
package com.dalterio.module.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateUtils {

    public static void showUpdateDialog(Context context, boolean forceUpdate, String downloadUrl, String content,
                                        UpdateDialog.OnDismissListener onDismissListener) {

        // The chained builder calls set the bounce-in, zoom-out and dimmed background before show.
        new UpdateDialog(context, forceUpdate, downloadUrl, content, onDismissListener)
                .showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();

    }


    /**
     * 获取APK文件名
     */
    public static String getApkFileName(Context context, String downloadUrl) {
        String fileName = "";
        // lastIndexOf returns -1 when there is no slash, so index + 1 is 0 and the whole URL is
        // used. A URL ending in "/" yields an empty segment and falls to the timestamp name.
        int index = downloadUrl.lastIndexOf("/");
        fileName = downloadUrl.substring(index + 1);

        if (!TextUtils.isEmpty(fileName)) {
            // Example: "game_v1.2.apk" loses its non-word characters to become "game_v12apk", then
            // loses "apk" to become "game_v12", and finally becomes "game_v12.apk".
            fileName = fileName.replaceAll("[^\\w]", "");
            fileName = fileName.replaceAll("apk", "");
            fileName += ".apk";
        } else {
            // Falls back to the current local time down to the second, followed by "_update.apk".
            fileName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + "_update.apk";
        }

        return fileName;
    }

    public static void installApk(Context context, File apkFile) {
        Intent intent = new Intent();
        // NEW_TASK lets the installer start even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Units are binary and division truncates, so 1536 gives "1KB", 1023 gives "1023B" and 3·2^30
     * gives "3GB".
     */
    public static String formatSize(long size) {
        long MEGABYTE = 1024 * 1024;
        // 1024^3 is 1,073,741,824, which still fits in an int, so the int product does not
        // overflow before it is widened to long.
        long GIGABYTE = 1024 * 1024 * 1024;

        String showSize = "";
        if (size >= GIGABYTE) {
            showSize = (int) (size / GIGABYTE) + "GB";
        } else if (size >= MEGABYTE) {
            showSize = (int) (size / MEGABYTE) + "MB";
        } else if (size >= 1024) {
            showSize = (int) (size / 1024) + "KB";
        } else {
            showSize = (int) size + "B";
        }
        return showSize;
    }
}
