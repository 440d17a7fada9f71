package com.dalterio.module.model;

/**
 * 浮窗菜单项配置（来自登录返回的 float_icon）
 */
public class FloatItemConfig {

    //菜单项名称：id_display、gf_display、kf_display、lt_display、setting_display、msg_display 或扩展项
    public String itemName = "";

    //显示名称，为空时使用内置文字
    public String showName = "";

    //扩展项打开的网页地址
    public String targetUrl = "";

    //普通状态图标（url 或 drawable 名称）
    public String iconUrl = "";

    //选中状态图标（url 或 drawable 名称）
    public String selectedIconUrl = "";

    public FloatItemConfig() {
    }

    public FloatItemConfig(String itemName) {
        this.itemName = itemName;
    }
}
