/*
 * Loads a properties file from the app's assets and closes the stream on every path; any
 * IOException, including a missing file, yields null.
 */
package com.dalterio.framework.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * assets 读取
 */
public class AssetUtils {

    // 读取 assets 中的配置文件，失败返回 null
    public static Properties readProperties(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } catch (IOException e) {
            return null;
        }
    }
}
