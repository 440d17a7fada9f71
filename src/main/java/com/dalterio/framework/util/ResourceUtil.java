/*
 * Looks up resource ids by name and type in the app's own package, returning 0 when absent, plus a
 * string lookup built on that. getLayout, getViewId and getDrawable are plain aliases of
 * getLayoutId, getId and getDrawableId.
 */
package com.dalterio.framework.util;

import android.content.Context;

/**
 * 按名称获取资源id（找不到返回0）
 */
public class ResourceUtil {

    public static int getIdentifier(String name, String type, Context context) {
        if (context == null || name == null) {
            // A null context or name returns 0 at once, the same value getIdentifier gives for not
            // found.
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name, Context context) {
        return getIdentifier(name, "layout", context);
    }

    public static int getLayout(String name, Context context) {
        return getLayoutId(name, context);
    }

    public static int getId(String name, Context context) {
        return getIdentifier(name, "id", context);
    }

    public static int getViewId(String name, Context context) {
        return getId(name, context);
    }

    public static int getDrawableId(String name, Context context) {
        return getIdentifier(name, "drawable", context);
    }

    public static int getDrawable(String name, Context context) {
        return getDrawableId(name, context);
    }

    public static int getStringId(String name, Context context) {
        return getIdentifier(name, "string", context);
    }

    public static String getString(String name, Context context) {
        int id = getStringId(name, context);
        // An id of 0 returns "" instead of calling getString, which throws
        // Resources.NotFoundException for an invalid id.
        return id == 0 ? "" : context.getString(id);
    }
}
