/*
 * Holds the string action codes that callers hand to Tracker for upload. Role codes go through
 * reportRoleEvent, run-log codes through trackSDKRunLog and error codes through trackSDKError.
 * TrackerApi sends each string unchanged as the "action" parameter, so editing a value changes
 * what the server receives.
 */
package com.dalterio.module.tracking;

/**
 * 打点动作标识
 */

public class TrackAction {

    //角色信息
    public static final String ACTION_CREATE = "create";  //创建角色
    public static final String ACTION_ENTER = "enter";  //进入游戏
    public static final String ACTION_UP_LEVEL = "up_level";  //角色升级
    public static final String ACTION_UPDATE = "update";  //信息变更


    //运行日志
    public static final String ACTION_INIT = "init";  //记录SDK调用
    public static final String ACTION_INIT_SUCCESS = "init_success";  //记录SDK调用成功
    public static final String ACTION_LOGIN = "login";  //记录开始执行登录
    public static final String ACTION_LOGIN_SUCCESS = "login_success";  //记录登录成功
    public static final String ACTION_PAY = "pay";  //记录调用支付接口
    public static final String ACTION_LOGOUT = "logout";  //记录调用注销接口
    public static final String ACTION_LOGIN_SHOW_HOME = "login_show_home";  //记录显示登录界面
    public static final String ACTION_LOGIN_SHOW_SWITCH = "login_show_switch";  //记录点击切换帐号
    public static final String ACTION_LOGIN_SHOW = "login_show";  //记录点击登录按钮
    public static final String ACTION_REG_SHOW_PHONE = "reg_show_phone";  //记录点击手机注册/修改密码按钮的手机号步骤
    public static final String ACTION_REG_SHOW_NAME = "reg_show_name";  //记录点击手机注册/修改密码下一步按钮


    //错误log
    public static final String ERROR_INIT = "error_init"; //SDK初始化错误
    /**
     * Error codes fill the same "action" parameter as run-log codes, but uploadSdkError posts them
     * to a separate exception URL together with a message.
     */
    public static final String ERROR_LOGIN = "error_loin"; //登录错误
    public static final String ERROR_SWITCH = "error_switch"; //切换账号错误
    public static final String ERROR_PAY = "error_pay"; //支付错误

}
