package com.dalterio.framework.core;

/**
 * 功能开关
 */
public class FeatureFlags {
    // 浮球开关（sjoys_app.ini 的 fw_open）
    public static boolean floatingEnabled = false;
}
