/*
 * Loads channel settings from an assets properties file into a MacBean and never returns null.
 */
package com.dalterio.msdk.model;

import android.content.Context;

import com.dalterio.framework.util.AssetUtils;

/**
 * MacConfig
 */
public class MacConfig {
    /**
     * MAC配置文件名
     */
    private static String CONFIG_FILE_NAME = "sjoys_com.ini";

    /**
     * 初始化文件数据
     */
    public static MacBean initConfig(Context context){
        MacBean macConfig = MacBean.initBean(context, AssetUtils.readProperties(context, CONFIG_FILE_NAME));
        // When initBean yields null, a bean with fixed defaults is built instead: splash 1, exit
        // 1, logger 0.
        if(macConfig ==null){
            macConfig = new MacBean();
            macConfig.setShowSplash(1);
            macConfig.setShowExit(1);
            macConfig.setLoggerSwitch(0);
        }
        return macConfig;
    }
}
