/*
 * Converts dp to pixels by screen density, rounding to the nearest pixel: 10 dp at density 2.75
 * gives 27.5 + 0.5, which truncates to 28 px.
 */
package com.dalterio.framework.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DimenUtil {

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int dp2px(Context context, int dp) {
        return dip2px(context, dp);
    }
}
