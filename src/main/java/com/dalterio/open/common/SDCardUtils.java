/*
 * Gives the external storage root as a path string that ends in the platform separator, or an
 * empty string when storage is not mounted or has no directory.
 */
package com.dalterio.open.common;

import android.os.Environment;

import java.io.File;

/**
 * SD卡
 */
public class SDCardUtils {

    // SD卡根目录（以分隔符结尾），未挂载返回 ""
    public static String getSDCardPath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }
        File dir = Environment.getExternalStorageDirectory();
        return dir == null ? "" : dir.getPath() + File.separator;
    }
}
