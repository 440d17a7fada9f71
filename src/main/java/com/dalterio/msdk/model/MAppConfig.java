/*
 * Reads the app settings from an assets properties file, checks that the required keys are
 * present, and on success stores the ids and SDK version in SdkPrefs and returns them in an
 * AppBean. A null result means either the file could not be read or a check failed, and in each
 * such case a message is shown or a warning logged. The floating-window flag in FeatureFlags is
 * also set here, as a side effect of a successful read.
 */
package com.dalterio.msdk.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.core.FeatureFlags;
import com.dalterio.framework.util.AssetUtils;
import com.dalterio.framework.util.MessageUtil;
import com.dalterio.msdk.model.bean.AppBean;
import com.dalterio.msdk.model.constant.MsdkConstant;

import java.util.Properties;

/**
 * AppConfig
 */
public class MAppConfig {
    /**
     * APP配置文件名
     */
    private static String CONFIG_FILE_NAME = "sjoys_app.ini";


    /**
     * 初始化文件数据，配置有误时返回null
     */
    public static AppBean initConfig(Context context){
        // The bean is created up front and replaced by null on each failure branch, so the single
        // return at the end covers every outcome except the version mismatch, which returns early.
        AppBean appBean = new AppBean();
        Properties properties = AssetUtils.readProperties(context, CONFIG_FILE_NAME);
        if (properties != null) {
            String appId = properties.getProperty("app_id");
            String cchId = properties.getProperty("cch_id");
            String mdId = properties.getProperty("md_id");
            String debug = properties.getProperty("debug");
            String sdkVersion = properties.getProperty("sdkversion");
            String fwOpen = properties.getProperty("fw_open");

            // The keys are checked in a fixed order and only the first missing one is reported.
            // Any failure returns null before anything is written to SdkPrefs.
            if (TextUtils.isEmpty(appId)) {
                MessageUtil.showMessage(context,"please check assets/sjoys_app.ini，app_id is null!");
                appBean = null;
            } else if(TextUtils.isEmpty(cchId)) {
                MessageUtil.showMessage(context,"please cheak assets/sjoys_app.ini，cch_id  is null!");
                appBean = null;
            }else if(TextUtils.isEmpty(mdId)) {
                MessageUtil.showMessage(context,"please cheak assets/sjoys_app.ini，md_id  is null!");
                appBean = null;
            }else if(TextUtils.isEmpty(sdkVersion)) {
                MessageUtil.showMessage(context,"please cheak assets/sjoys_app.ini，sdkVersion is null!");
                appBean = null;
            } else{
                // The version check only runs when a debug value is present: with debug=0 and
                // sdkversion=4.0 the file is rejected, while with no debug key any sdkversion
                // passes.
                if (!TextUtils.isEmpty(debug)) {
                    if (!MsdkConstant.SDK_VERSION_NAME.equals(sdkVersion)) {
                        MessageUtil.showMessage(context,"please cheak assets/sjoys_app.ini，sdkversion is illegal!");
                        return null;
                    }
                } else {
                    debug = "0";
                }
                if (TextUtils.isEmpty(fwOpen)) {
                    FeatureFlags.floatingEnabled = false;
                } else {
                    // Only the exact text 1 enables the floating window; values such as true or 2
                    // turn it off.
                    FeatureFlags.floatingEnabled = fwOpen.equals("1");
                }
                SdkPrefs.setAppId(context, appId);
                SdkPrefs.setCchId(context, cchId);
                SdkPrefs.setMdId(context, mdId);
                SdkPrefs.setSdkVersion(context, sdkVersion);
                appBean.setApp_id(appId);
                appBean.setCch_id(cchId);
                appBean.setMd_id(mdId);
                appBean.setSdk_version(sdkVersion);
                // Debug is true only for 1, so the default 0 set above gives false.
                appBean.setDebug(debug.equals("1"));
            }
        } else {
            Log.w("RS_M", "sjoys_app.ini params read exception, appBean is null.");
            appBean = null;
        }
        return appBean;
    }

}
