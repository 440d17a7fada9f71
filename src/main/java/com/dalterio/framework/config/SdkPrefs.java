/*
 * Stores and reads the SDK's per-device state through the putValue and getValue helpers inherited
 * from PrefsBase. That state covers app and channel identifiers, device identifiers, the logged-in
 * user and token, the current game role and server, login bookkeeping, the floating ball's
 * position and switches, and profile details. Each value has a static setter calling putValue and
 * a getter calling getValue with the same literal key plus a fallback argument. A pair stays
 * consistent only while both use identical key text and the same value type. The class keeps no
 * state of its own, and every method needs a Context.
 */
package com.dalterio.framework.config;

import android.content.Context;
import com.dalterio.framework.util.ScreenUtil;

/**
 * Keys mix snake_case and camelCase, as with roleId and isNewLogin, so renaming any literal leaves
 * values saved under the old key unreachable through the new one. Numeric game data such as role
 * level, server id, balance and VIP level is stored as strings, so callers convert it themselves.
 */
public class SdkPrefs extends PrefsBase {
    // 初始化数据
    public static void setDataInit(Context context, String value) {
        putValue(context, "data_init", value);
    }

    /**
     * The fallback passed here is the empty string, as in most string getters. Only the version,
     * role, server, balance, VIP, party, extra and login-count getters pass something else.
     */
    public static String getDataInit(Context context) {
        return getValue(context, "data_init", "");
    }

    // app帐号
    public static void setAppId(Context context, String value) {
        putValue(context, "app_id", value);
    }

    public static String getAppId(Context context) {
        return getValue(context, "app_id", "");
    }

    // app密钥
    public static void setAppKey(Context context, String value) {
        putValue(context, "app_key", value);
    }

    public static String getAppKey(Context context) {
        return getValue(context, "app_key", "");
    }

    // 渠道帐号
    public static void setCchId(Context context, String value) {
        putValue(context, "cch_id", value);
    }

    public static String getCchId(Context context) {
        return getValue(context, "cch_id", "");
    }

    public static void setMdId(Context context, String value) {
        putValue(context, "md_id", value);
    }

    public static String getMdId(Context context) {
        return getValue(context, "md_id", "");
    }

    public static void setDev(Context context, String value) {
        putValue(context, "dev", value);
    }

    public static String getDev(Context context) {
        return getValue(context, "dev", "");
    }

    // 设备Mac地址
    public static void setDeviceMac(Context context, String value) {
        putValue(context, "device_mac", value);
    }

    public static String getDeviceMac(Context context) {
        return getValue(context, "device_mac", "");
    }

    // 设备Imei
    public static void setDeviceImei(Context context, String value) {
        putValue(context, "device_imei", value);
    }

    public static String getDeviceImei(Context context) {
        return getValue(context, "device_imei", "");
    }

    // sdk版本
    public static void setSdkVersion(Context context, String value) {
        putValue(context, "sdkversion", value);
    }

    public static String getSdkVersion(Context context) {
        // Unlike the identifier getters, this one passes a fixed non-empty version string as its
        // fallback.
        return getValue(context, "sdkversion", "5.0.1");
    }

    // 用户id
    public static void setUserId(Context context, String userId) {
        putValue(context, "userid", userId);
    }

    public static String getUserId(Context context) {
        // The key is userid with no separator, while sdk_run_id and the rsdk_ keys use
        // underscores. The key text, not the method name, ties a value to earlier saves.
        return getValue(context, "userid", "");
    }

    // 用户名
    public static void setUsername(Context context, String username) {
        putValue(context, "username", username);
    }

    public static String getUsername(Context context) {
        return getValue(context, "username", "");
    }

    // 用户显示名
    public static void setUserVname(Context context, String userVname) {
        putValue(context, "uservname", userVname);
    }

    public static String getUserVname(Context context) {
        return getValue(context, "uservname", "");
    }

    // 密码
    public static void setPwd(Context context, String pwd) {
        putValue(context, "pwd", pwd);
    }

    public static String getPwd(Context context) {
        return getValue(context, "pwd", "");
    }

    // token
    public static void setToken(Context context, String value) {
        putValue(context, "token", value);
    }

    public static String getToken(Context context) {
        return getValue(context, "token", "");
    }

    // sdk运行id
    public static void setSdkRunId(Context context, String sdkRunId) {
        putValue(context, "sdk_run_id", sdkRunId);
    }

    public static String getSdkRunId(Context context) {
        return getValue(context, "sdk_run_id", "");
    }

    // 游客
    public static void setSdkBooleanVisitor(Context context, boolean value) {
        putValue(context, "sdk_boolean_visitor", value);
    }

    public static boolean getSdkBooleanVisitor(Context context) {
        // Boolean overloads are used here, with false as the fallback.
        return getValue(context, "sdk_boolean_visitor", false);
    }

    // 角色id
    public static void setRoleId(Context context, String value) {
        putValue(context, "roleId", value);
    }

    public static String getRoleId(Context context) {
        // Role and server getters pass "0" as the fallback for ids and level, and fixed
        // placeholder text for the role and server names.
        return getValue(context, "roleId", "0");
    }

    // 角色名称
    public static void setRoleName(Context context, String value) {
        putValue(context, "roleName", value);
    }

    public static String getRoleName(Context context) {
        return getValue(context, "roleName", "示例用户");
    }

    // 角色等级
    public static void setRoleLevel(Context context, String value) {
        putValue(context, "roleLevel", value);
    }

    public static String getRoleLevel(Context context) {
        return getValue(context, "roleLevel", "0");
    }

    // 服务器id
    public static void setServerId(Context context, String value) {
        putValue(context, "serverId", value);
    }

    public static String getServerId(Context context) {
        return getValue(context, "serverId", "0");
    }

    // 服务器名称
    public static void setServerName(Context context, String value) {
        putValue(context, "serverName", value);
    }

    public static String getServerName(Context context) {
        return getValue(context, "serverName", "示例");
    }

    // 余额
    public static void setBalance(Context context, String value) {
        putValue(context, "balance", value);
    }

    public static String getBalance(Context context) {
        return getValue(context, "balance", "0");
    }

    // vip等级
    public static void setVip(Context context, String value) {
        putValue(context, "vip", value);
    }

    public static String getVip(Context context) {
        return getValue(context, "vip", "0");
    }

    // 帮派名称
    public static void setPartyName(Context context, String value) {
        putValue(context, "partyName", value);
    }

    public static String getPartyName(Context context) {
        // The fallback here is a one-character escaped string rather than "0" or the empty string.
        return getValue(context, "partyName", "\u65e0");
    }

    // 其他信息
    public static void setExtra(Context context, String value) {
        putValue(context, "extra", value);
    }

    public static String getExtra(Context context) {
        return getValue(context, "extra", "0");
    }

    // 角色创建时间
    public static void setCreatetime(Context context, String value) {
        putValue(context, "createtime", value);
    }

    public static String getCreatetime(Context context) {
        return getValue(context, "createtime", "");
    }

    // rsdk: 是否是第一次登录
    public static void setRsdkIsFirstLogin(Context context, boolean value) {
        putValue(context, "rsdk_is_first_login", value);
    }

    public static boolean getRsdkIsFirstLogin(Context context) {
        // First-login and auto-login flags pass true as the fallback, the opposite of the visitor
        // and new-login flags, which pass false.
        return getValue(context, "rsdk_is_first_login", true);
    }

    // rsdk: 登录次数
    public static void setRsdkSdkLoginTimes(Context context, String sdkLoginTimes) {
        // The login count is written as a String, not an int. Counting code has to parse and
        // format it itself: "3" becomes 3, then 4, and is stored back as "4".
        putValue(context, "rsdk_sdk_login_times", sdkLoginTimes);
    }

    public static String getRsdkSdkLoginTimes(Context context) {
        return getValue(context, "rsdk_sdk_login_times", "0");
    }

    // rsdk: 账号数据
    public static void setRsdkSdkAccountData(Context context, String sdkAccountData) {
        putValue(context, "rsdk_sdk_account_data", sdkAccountData);
    }

    public static String getRsdkSdkAccountData(Context context) {
        return getValue(context, "rsdk_sdk_account_data", "");
    }

    // rsdk: 游客数据
    public static void setRsdkSdkVisitorData(Context context, String sdkVisitorData) {
        putValue(context, "rsdk_sdk_visitor_data", sdkVisitorData);
    }

    public static String getRsdkSdkVisitorData(Context context) {
        return getValue(context, "rsdk_sdk_visitor_data", "");
    }

    // rsdk: 最后一次登录的账号
    public static void setRsdkSdkLastLoginAccount(Context context, String sdkLastLoginAccount) {
        putValue(context, "rsdk_sdk_last_login_account", sdkLastLoginAccount);
    }

    public static String getRsdkSdkLastLoginAccount(Context context) {
        return getValue(context, "rsdk_sdk_last_login_account", "");
    }

    // rsdk: 是否支持自动登录
    public static void setRsdkUserSupportAutoLogin(Context context, boolean userSupportAutoLogin) {
        putValue(context, "rsdk_user_support_auto_login", userSupportAutoLogin);
    }

    public static boolean getRsdkUserSupportAutoLogin(Context context) {
        return getValue(context, "rsdk_user_support_auto_login", true);
    }

    // 浮球上次的坐标
    public static int getFwLastX(Context context) {
        return getValue(context, "fw_last_x", 0);
    }

    public static void setFwLastX(Context context, int value) {
        putValue(context, "fw_last_x", value);
    }

    public static int getFwLastY(Context context) {
        // Java evaluates the fallback eagerly on every call, so ScreenUtil.getScreenHeight runs
        // even when a Y value was saved. Integer division truncates, so a height of 1921 gives
        // 960. X, by contrast, falls back to 0.
        return getValue(context, "fw_last_y", ScreenUtil.getScreenHeight(context) / 2);
    }

    public static void setFwLastY(Context context, int value) {
        putValue(context, "fw_last_y", value);
    }

    // 浮球开关
    public static void setFwBallSwitch(Context context, boolean value) {
        putValue(context, "fw_ball_switch", value);
    }

    public static boolean getFwBallSwitch(Context context) {
        // The ball switch falls back to true, while recover-from-close falls back to false.
        return getValue(context, "fw_ball_switch", true);
    }

    // 浮球关闭后是否恢复
    public static void setFwBallRecoverFromClose(Context context, boolean value) {
        putValue(context, "fw_ball_recover_from_close", value);
    }

    public static boolean getFwBallRecoverFromClose(Context context) {
        return getValue(context, "fw_ball_recover_from_close", false);
    }

    // 地址省份
    public static void setDetailAddressP(Context context, int value) {
        putValue(context, "detail_address_p", value);
    }

    public static int getDetailAddressP(Context context) {
        // Province and area both pass 18 as the fallback. The birth date falls back to year 1990,
        // month 5, day 15, and sex falls back to 0, all through the int overloads.
        return getValue(context, "detail_address_p", 18);
    }

    // 地址地区
    public static void setDetailAddressA(Context context, int value) {
        putValue(context, "detail_address_a", value);
    }

    public static int getDetailAddressA(Context context) {
        return getValue(context, "detail_address_a", 18);
    }

    // 出生年
    public static void setDetailBirthY(Context context, int value) {
        putValue(context, "detail_birth_y", value);
    }

    public static int getDetailBirthY(Context context) {
        return getValue(context, "detail_birth_y", 1990);
    }

    // 出生月
    public static void setDetailBirthM(Context context, int value) {
        putValue(context, "detail_birth_m", value);
    }

    public static int getDetailBirthM(Context context) {
        return getValue(context, "detail_birth_m", 5);
    }

    // 出生日
    public static void setDetailBirthD(Context context, int value) {
        putValue(context, "detail_birth_d", value);
    }

    public static int getDetailBirthD(Context context) {
        return getValue(context, "detail_birth_d", 15);
    }

    // 性别
    public static void setDetailSex(Context context, int value) {
        putValue(context, "detail_sex", value);
    }

    public static int getDetailSex(Context context) {
        return getValue(context, "detail_sex", 0);
    }

    // 是否是全新的登录
    public static void setIsNewLogin(Context context, boolean value) {
        putValue(context, "isNewLogin", value);
    }

    public static boolean getIsNewLogin(Context context) {
        return getValue(context, "isNewLogin", false);
    }

    // 是否强制走自有平台流程（即 isNewLogin 的值）
    public static boolean isForceSelfFlow(Context context) {
        // Reads the same isNewLogin key as getIsNewLogin, so there is no separate flag.
        // setIsNewLogin changes what both getters see.
        return getIsNewLogin(context);
    }
}
