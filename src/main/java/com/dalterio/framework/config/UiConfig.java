/*
 * Keeps server-supplied UI settings in shared static fields and forwards the logout dialog section
 * to ExitConfig. The settings are the allowed host, a top scrolling banner, floating ball icons
 * and display style, and an H5 image address. parse resets its fields before reading, so each call
 * mostly reflects only the latest JSON.
 */
package com.dalterio.framework.config;

import com.dalterio.module.exit.config.ExitConfig;
import lombok.SneakyThrows;
import org.json.JSONObject;

public class UiConfig {
    // 允许的主机地址
    public static String allowHost = "publisher.example";
    // 顶部滚动标题
    public static String topScrollTitle;
    // 顶部滚动跳转地址
    public static String topScrollUrl;
    // 浮球右侧图标
    public static String floatRightIcon;
    // 浮球左侧图标
    public static String floatLeftIcon;
    // 浮球全部图标
    public static String floatFullIcon;
    // 浮球展示样式
    public static String floatDisplay = "1";
    // h5页面图片地址
    public static String h5PicUrl;

    @SneakyThrows
    public static void parse(String jsonStr) {
        topScrollTitle = null;
        topScrollUrl = null;
        floatRightIcon = null;
        floatLeftIcon = null;
        floatFullIcon = null;
        floatDisplay = "1";
        h5PicUrl = null;
        JSONObject jb = new JSONObject(jsonStr);
        // allowHost is not reset above, so JSON without allow_host keeps the host from the
        // previous call or the initial value.
        if (jb.has("allow_host")) {
            allowHost = jb.getString("allow_host");
        }
        if (jb.has("top_scroll")) {
            // Nested sections are read with getJSONObject, so each must be a JSON object. Inner
            // keys that are absent leave the just-reset null, or "1" for display.
            JSONObject topscrollObj = jb.getJSONObject("top_scroll");
            if (topscrollObj.has("title")) {
                topScrollTitle = topscrollObj.getString("title");
            }
            if (topscrollObj.has("url")) {
                topScrollUrl = topscrollObj.getString("url");
            }
        }
        if (jb.has("skin")) {
            JSONObject skinObj = jb.getJSONObject("skin");
            if (skinObj.has("float_logo")) {
                JSONObject floatObj = skinObj.getJSONObject("float_logo");
                if (floatObj.has("right_icon")) {
                    floatRightIcon = floatObj.getString("right_icon");
                }
                if (floatObj.has("left_icon")) {
                    floatLeftIcon = floatObj.getString("left_icon");
                }
                if (floatObj.has("full_icon")) {
                    floatFullIcon = floatObj.getString("full_icon");
                }
                if (floatObj.has("display")) {
                    floatDisplay = floatObj.getString("display");
                }
            }
        }
        if (jb.has("dialog")) {
            JSONObject diaObj = jb.getJSONObject("dialog");
            if (diaObj.has("logout")) {
                // The logout object is serialized back to text and handed to ExitConfig.parse.
                ExitConfig.parse(diaObj.getJSONObject("logout").toString());
            }
        }
        if (jb.has("h5_pic_url")) {
            h5PicUrl = jb.getString("h5_pic_url");
        }
    }
}
