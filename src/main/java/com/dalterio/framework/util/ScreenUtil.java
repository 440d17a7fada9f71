/*
 * Reports the display size in pixels from the context's DisplayMetrics, which follow the current
 * orientation; getWidthPixels and getHeightPixels are aliases.
 */
package com.dalterio.framework.util;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getWidthPixels(Context context) {
        return getScreenWidth(context);
    }

    public static int getHeightPixels(Context context) {
        return getScreenHeight(context);
    }
}
