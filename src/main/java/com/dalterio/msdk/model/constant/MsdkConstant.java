/*
 * Holds the shared string constants: result codes passed to the game's callback, and the map keys
 * games use for payment and role data. SDK_VERSION_NAME is what MAppConfig compares the config's
 * sdkversion against when debug is set, SDK_HOST is the key PlatformUtils.zipParam encodes with,
 * and SDK_OS is sent as os in the pay request.
 */
package com.dalterio.msdk.model.constant;

/**
 * Sdk常量类
 */
public class MsdkConstant {
    /**
     * 安卓平台标识
     */
    public static final String SDK_OS = "android";
    // 接口host
    public static final String SDK_HOST = "www.sdk.example";
    // SDK版本号
    public static final String SDK_VERSION_NAME = "5.0.1";
    // 登录结果
    public static final String CALLBACK_LOGIN_SUCCESS = "login_success";
    public static final String CALLBACK_LOGIN_FAIL = "login_fail";
    /**
     * PlatformCore.handleLoginAndSwitchCallbackCancel passes this value to onLoginFail, so a
     * cancelled login reaches the game through the fail callback with this string as its message.
     */
    public static final String CALLBACK_LOGIN_CANCEL = "login_cancel";
    // 切换结果
    public static final String CALLBACK_SWITCH_SUCCESS = "switch_success";
    public static final String CALLBACK_SWITCH_FAIL = "switch_fail";
    /**
     * Likewise passed to onUserSwitchFail for a cancelled switch.
     */
    public static final String CALLBACK_SWITCH_CANCEL = "switch_cancel";
    // 支付结果
    public static final String CALLBACK_PAY_SUCCESS = "pay_success";
    public static final String CALLBACK_PAY_FAIL = "pay_fail";
    public static final String CALLBACK_PAY_CANCEL = "pay_cancel";

    // 支付参数
    public static final String PAY_MONEY = "money";
    /**
     * SdkRequest.postPay reads these keys from the game's map and sends them under other names,
     * for example money becomes order_money, order_no becomes app_order_no and order_name becomes
     * app_subject.
     */
    public static final String PAY_ORDER_NO = "order_no";
    public static final String PAY_ORDER_NO_M = "order_no_m";
    public static final String PAY_ORDER_NAME = "order_name";
    public static final String PAY_ORDER_EXTRA = "order_ext";
    /**
     * Role id, name and level keep their key names in the pay request: role_id, role_name,
     * role_level.
     */
    public static final String PAY_ROLE_ID = "role_id";
    public static final String PAY_ROLE_NAME = "role_name";
    public static final String PAY_ROLE_LEVEL = "role_level";
    /**
     * Server id and name go out as sid and sname.
     */
    public static final String PAY_SERVER_ID = "server_id";
    public static final String PAY_SERVER_NAME = "server_name";
    public static final String PAY_ORDER_CCH_DATA = "order_cch_data";

    // 支付H5相关参数
    public static final String PAY_H5_ACCESS_TOKEN = "h5AccessToken";
    public static final String PAY_H5_RAND ="h5Rand";
    // web相关参数
    public static final String RS_WEB_DIALOG_TYPE = "rs_web_dialog_type";
    public static final String RS_WEB_NORMAL_TYPE = "rs_web_normal_type";
    // 角色相关参数，扩展用
    public static final String SUBMIT_SERVER_ID = "serverId";
    public static final String SUBMIT_SERVER_NAME = "serverName";
    /**
     * Role keys in this group are camelCase, so the same role id uses role_id in a pay map but
     * roleId in this group.
     */
    public static final String SUBMIT_ROLE_ID = "roleId";
    public static final String SUBMIT_ROLE_NAME = "roleName";
    public static final String SUBMIT_ROLE_LEVEL = "roleLevel";
    public static final String SUBMIT_VIP = "vip";
    public static final String SUBMIT_BALANCE = "balance";
    public static final String SUBMIT_PARTYNAME = "partyName";
    public static final String SUBMIT_GAME_TASK_ID = "gameTaskId";
    public static final String SUBMIT_GAME_TASK_NAME = "gameTaskName";
    public static final String SUBMIT_GAME_TASK_STATUS = "gameTaskStatus";
    public static final String SUBMIT_GAME_TASK_DETAIL = "gameTaskDetail";
    public static final String SUBMIT_GAME_HONOR_ID = "gameHonorId";
    public static final String SUBMIT_GAME_HONOR_NAME = "gameHonorName";
    public static final String SUBMIT_GAME_HONOR_DETAIL = "gameHonorDetail";
    public static final String SUBMIT_HONOR_TYPE = "honorType";
    public static final String SUBMIT_ROLE_COIN_1 = "roleCoin1";
    public static final String SUBMIT_ROLE_COIN_2 = "roleCoin2";
    public static final String SUBMIT_LAST_ROLE_NAME = "lastRoleName";
    public static final String SUBMIT_TASK_TYPE = "taskType";
    public static final String SUBMIT_GENERAL_TYPE = "generalType";
    public static final String SUBMIT_ROLE_PROFESSION = "roleProfession";
    public static final String SUBMIT_TIME_CREATE = "timeCreate";
    public static final String SUBMIT_TIME_LEVELUP = "timeLevelUp";
    public static final String SUBMIT_EXTRA = "extra";
    public static final String SUBMIT_ROLE_PAY_TOTAL = "rolePayTotal";
    public static final String SUBMIT_ROLE_FIGHT_VALUE = "fightValue";
    // 游戏、渠道扩展相关参数
    public static final String EXTEND_API_TYPE = "extend_api_type";
    public static final String OPEN_YSDK_QQ_VIP = "open_ysdk_qq_vip";
    public static final String OPEN_YSDK_BBS = "open_ysdk_bbs";

}
