/*
 * Shows the settings page of the floating menu: an optional back button, an auto-login switch
 * stored in SdkPrefs, and a row that closes the menu and logs the user out. createView inflates
 * and caches the views. initView, which must run after it, sets their state and listeners.
 */
package com.dalterio.module.menu.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.LoginManager;
import com.dalterio.module.floatmenu.BasePage;
import com.dalterio.module.menu.panel.base.ActivityResultListener;

/**
 * 浮点菜单里面的设置菜单
 */

public class SettingsPanel extends ActivityResultListener {

    //是否显示返回
    public static boolean backVisible = false;

    //控件定义
    private RelativeLayout backLayout;
    private TextView titleView;

    private Switch autoSwitch;
    private RelativeLayout switchAccountLayout;

    public SettingsPanel(BasePage page) {
        super(page);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_setting_layout", activity), null);
        backLayout = (RelativeLayout) view.findViewById(ResourceUtil.getViewId("rsdk_fw_header_back_rl", activity));
        titleView = (TextView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_header_title_tv", activity));

        autoSwitch = (Switch) view.findViewById(ResourceUtil.getViewId("rsdk_fw_setting_auto_switch", activity));
        switchAccountLayout = (RelativeLayout) view.findViewById(ResourceUtil.getViewId("rsdk_fw_switch_account_rl", activity));
        return view;
    }

    @Override
    protected void initView() {

        // backVisible is static and read at init time, so its last value applies to every
        // instance.
        if (backVisible) {
            backLayout.setVisibility(View.VISIBLE);
        } else {
            backLayout.setVisibility(View.GONE);
        }
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.handleBack(true);
            }
        });

        // The saved value is applied before the listener is attached in the next step, so this
        // first setChecked does not write the preference back.
        autoSwitch.setChecked(SdkPrefs.getRsdkUserSupportAutoLogin(activity));
        titleView.setText(activity.getString(ResourceUtil.getStringId("rsdk_fw_setting", activity)));

        autoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle saves the new state to SdkPrefs at once, true when checked and false
                // otherwise.
                if (isChecked) {
                    //开启自动登录
                    SdkPrefs.setRsdkUserSupportAutoLogin(activity, true);
                } else {
                    //关闭自动登录
                    SdkPrefs.setRsdkUserSupportAutoLogin(activity, false);
                }
            }
        });

        switchAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换账号
                page.listener.dismiss();
                // The menu is dismissed through the page's listener first, and only then is
                // LoginManager asked to log out.
                LoginManager.getInstance().logout();
            }
        });
    }
}
