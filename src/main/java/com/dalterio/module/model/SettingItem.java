package com.dalterio.module.model;

/**
 * 用户中心 VIP 信息
 */
public class SettingItem {

    //星币余额
    public String balance;

    //累计充值
    public String totalMoney;

    //距离下一级还差
    public String diffMoney;

    //当前 VIP 等级
    public String vipLevel;

    //下一 VIP 等级
    public String upperLevel;

    //等级进度
    public String percent;

    //积分
    public String balanceScore;

}
