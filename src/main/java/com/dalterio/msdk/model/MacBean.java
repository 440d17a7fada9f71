/*
 * Turns a loaded Properties object into three integer switches for the splash screen, the exit
 * dialog and logging. initBean is the only place that reads keys; the getters and setters just
 * hold the parsed values afterwards.
 */
package com.dalterio.msdk.model;

import android.content.Context;

import java.util.Properties;

/**
 * sjoys_com.ini 配置（闪屏、退出框、日志开关）
 */
public class MacBean {
    // 是否显示闪屏，0为不显示
    private int showSplash;
    // 为1时使用SDK的退出框，否则使用系统对话框
    private int showExit;
    // 为1时打开日志
    private int loggerSwitch;

    /**
     * 由配置文件生成，配置文件不存在时返回null；缺少或无法解析的键取默认值
     */
    public static MacBean initBean(Context context, Properties properties) {
        if (properties == null) {
            return null;
        }
        MacBean bean = new MacBean();
        bean.setShowSplash(readInt(properties, "show_splash", 1));
        bean.setShowExit(readInt(properties, "show_exit", 1));
        bean.setLoggerSwitch(readInt(properties, "logger_switch", 0));
        return bean;
    }

    /**
     * Any missing key, null value or non-numeric text falls back to def: a missing key makes
     * getProperty return null, so trim() throws and the catch returns def; " 0 " trims to 0, while
     * "on" fails parsing and also yields def.
     */
    private static int readInt(Properties properties, String key, int def) {
        try {
            return Integer.parseInt(properties.getProperty(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public int getShowSplash() {
        return showSplash;
    }

    public void setShowSplash(int showSplash) {
        this.showSplash = showSplash;
    }

    public int getShowExit() {
        return showExit;
    }

    public void setShowExit(int showExit) {
        this.showExit = showExit;
    }

    public int getLoggerSwitch() {
        return loggerSwitch;
    }

    public void setLoggerSwitch(int loggerSwitch) {
        this.loggerSwitch = loggerSwitch;
    }
}
