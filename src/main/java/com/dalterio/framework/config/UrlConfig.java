/*
 * Keeps the server endpoints the SDK calls as static strings with built-in defaults, and lets a
 * JSON config replace most of them through parse. Many defaults are built by appending a path to
 * collectBaseUrl or apiBaseUrl. Others are standalone addresses for payment, channel login and
 * notification services. parse reads up to three sections (log, pay and user), each a string
 * holding its own JSON object. It overwrites only fields whose keys appear, so absent keys keep
 * their previous value.
 */
package com.dalterio.framework.config;

import lombok.SneakyThrows;
import org.json.JSONObject;

/**
 * The appended defaults are computed once, when the class initializes. Assigning collectBaseUrl or
 * apiBaseUrl later does not change deviceCollectUrl, loginUrl or any other derived field; each
 * must be reassigned on its own. initUrl is final, and parse never touches the two base prefixes,
 * noParamsUrl, roleNameUrl or userDeviceUrl.
 */
public class UrlConfig {
    // 初始化地址
    public static final String initUrl = "https://sy.publisher.example/sdk/v1/Init/_do";

    // sdk采集接口地址前缀
    public static String collectBaseUrl = "https://collect.publisher.example/v2";
    // 设备采集地址
    public static String deviceCollectUrl = collectBaseUrl + "/Device/cl";
    // 角色动作采集地址
    public static String roleActionUrl = collectBaseUrl + "/Game/roleActionCl";
    // 登录采集地址
    public static String loginCollectUrl = collectBaseUrl + "/Login/cl";
    // 运行日志采集
    public static String runLogUrl = collectBaseUrl + "/SdkRunLog/cl";
    // 运行异常采集
    public static String runExceptionUrl = collectBaseUrl + "/SdkRunLog/exceptions";
    // 空参数请求地址
    public static String noParamsUrl = collectBaseUrl + "/Empty/cl";
    // 角色名采集地址
    public static String roleNameUrl = collectBaseUrl + "/Game/roleNameCl";
    // 用户设备采集地址
    public static String userDeviceUrl = collectBaseUrl + "/UserDevice/cl";
    // 支付中心首页地址
    public static String payHomeUrl = "https://paycenter.publisher.example/v3/html/payHomePage.html";
    // app下单地址
    public static String createOrderUrl = "https://apppay.publisher.example/v2/SjApp/createOrder";
    // 渠道下单地址
    public static String cchCreateOrderUrl = "https://apppay.publisher.example/v2/Channel/createOrder";
    // 渠道登录地址
    public static String cchLoginUrl = "https://channel.publisher.example/v2/User/login";

    // sdk接口地址前缀
    public static String apiBaseUrl = "https://sy.publisher.example/sdk/v1";
    // 登录地址
    public static String loginUrl = apiBaseUrl + "/Login/_do";
    // 身份证确认地址
    public static String confirmInfoUrl = apiBaseUrl + "/IdConfirm/_do";
    // 头像列表地址
    public static String avatarListUrl = apiBaseUrl + "/AvatarList/_do";
    // 积分记录地址
    public static String scoreLogUrl = apiBaseUrl + "/ScoreLog/_do";
    // vip信息地址
    public static String vipInfoUrl = apiBaseUrl + "/VipInfo/_do";
    // 获取用户中心个人信息地址
    public static String userInfoUrl = apiBaseUrl + "/UInfo/_do";
    // 获取额外信息地址
    public static String extraInfoUrl = apiBaseUrl + "/UInfo/getExtraInfo";
    // 绑定信息
    public static String bindInfoUrl = apiBaseUrl + "/BindInfo/_do";
    // 找回密码地址
    public static String findPwdUrl = apiBaseUrl + "/Find/_do";
    // 昵称修改地址
    public static String nicknameUrl = apiBaseUrl + "/NickName/_do";
    // 头像修改地址
    public static String avatarUrl = apiBaseUrl + "/Avatar/_do";
    // 激活地址
    public static String activeDoUrl = apiBaseUrl + "/Active/_do";
    // 检查激活地址
    public static String activeCheckUrl = apiBaseUrl + "/Active/check";
    // 判断是否签到
    public static String isSignUrl = apiBaseUrl + "/SignIn/isSign";
    // 签到
    public static String signInUrl = apiBaseUrl + "/SignIn/_do";
    // 修改性别地址
    public static String sexUrl = apiBaseUrl + "/userinfo/Sex/_do";
    // 修改生日地址
    public static String birthdayUrl = apiBaseUrl + "/userinfo/Bir/_do";
    // 修改地区地址
    public static String areaUrl = apiBaseUrl + "/userinfo/Area/_do";
    // 绑定实名地址
    public static String bindIdUrl = apiBaseUrl + "/bind/Id/_do";
    // 绑定手机地址
    public static String bindMobileUrl = apiBaseUrl + "/bind/Mobile/_do";
    // 绑定邮箱地址
    public static String bindEmailUrl = apiBaseUrl + "/bind/Email/_do";
    // 修改手机地址
    public static String changeMobileUrl = apiBaseUrl + "/bind/Mobile/change";
    // 修改邮箱地址
    public static String changeEmailUrl = apiBaseUrl + "/bind/Email/change";
    // 游客转永久帐号地址
    public static String visitorToPerUrl = apiBaseUrl + "/per/Visitor2Per/_do";
    // 手机号转永久帐号地址
    public static String mobileToPerUrl = apiBaseUrl + "/per/Mobile2Per/_do";
    // 验证旧密码地址
    public static String checkPwdUrl = apiBaseUrl + "/pwd/Check/_do";
    // 修改密码地址
    public static String changePwdUrl = apiBaseUrl + "/pwd/Change/_do";
    // 手机号注册地址
    public static String mobileRegUrl = apiBaseUrl + "/reg/MobileReg/_do";
    // 帐号注册地址
    public static String accountRegUrl = apiBaseUrl + "/reg/AccountReg/_do";
    // 游客号注册地址
    public static String visitorRegUrl = apiBaseUrl + "/reg/VisitorReg/_do";
    // 获取用户名地址
    public static String getAccountUrl = apiBaseUrl + "/reg/GetAccount/_do";
    // 手机验证码地址
    public static String mobileVcodeUrl = apiBaseUrl + "/Mobile/_do";
    // 检查验证码地址
    public static String checkVcodeUrl = apiBaseUrl + "/vcode/Check/_do";
    // 邮箱验证码地址
    public static String emailVcodeUrl = apiBaseUrl + "/vcode/Email/_do";
    // websocket地址
    public static String websocketUrl = "wss://online.publisher.example:8080/connect";
    // 实名上报地址
    public static String identifyReportUrl = apiBaseUrl + "/identify/Report/_do";
    // 浮球提示地址
    public static String floatTipUrl = "https://my.publisher.example/sdk/v2/FloatTip/tip/";
    // 获取创角时间地址
    public static String roleCreateTimeUrl = "https://inform.publisher.example/Role/getCreatetime";
    // 服务器时间地址
    public static String serviceTimeUrl = "https://inform.publisher.example/Time/getServiceTime";
    // 消息推送地址
    public static String pushMsgUrl = "https://inform.publisher.example/v2/Push/getMsg";

    @SneakyThrows
    public static void parse(String jsonStr) {
        JSONObject jb = new JSONObject(jsonStr);
        // A missing log section leaves all five collection endpoints untouched. A present section
        // with only some keys updates only those fields.
        if (jb.has("log")) {
            // The section is fetched as a string and parsed again with new JSONObject, so its
            // value must be text holding a JSON object. Otherwise this constructor throws.
            String logCfg = jb.getString("log");
            JSONObject logJb = new JSONObject(logCfg);
            if (logJb.has("device")) {
                deviceCollectUrl = logJb.getString("device");
            }
            if (logJb.has("role")) {
                roleActionUrl = logJb.getString("role");
            }
            // Here login fills loginCollectUrl, while login in the user section fills loginUrl, so
            // the same key name sets different fields in each section.
            if (logJb.has("login")) {
                loginCollectUrl = logJb.getString("login");
            }
            if (logJb.has("run_log")) {
                runLogUrl = logJb.getString("run_log");
            }
            // run_ex fills runExceptionUrl, while run_log above fills runLogUrl.
            if (logJb.has("run_ex")) {
                runExceptionUrl = logJb.getString("run_ex");
            }
        }
        if (jb.has("pay")) {
            // This section covers only the paycenter page and the two order endpoints.
            // H5UrlConfig.payUrl is filled by that class's own parse.
            String payCfg = jb.getString("pay");
            JSONObject payJb = new JSONObject(payCfg);
            if (payJb.has("paycenter")) {
                payHomeUrl = payJb.getString("paycenter");
            }
            if (payJb.has("create_order")) {
                createOrderUrl = payJb.getString("create_order");
            }
            if (payJb.has("cch_create_order")) {
                cchCreateOrderUrl = payJb.getString("cch_create_order");
            }
        }
        if (jb.has("user")) {
            String u = jb.getString("user");
            JSONObject ujb = new JSONObject(u);
            if (ujb.has("login")) {
                loginUrl = ujb.getString("login");
            }
            if (ujb.has("cch_login")) {
                cchLoginUrl = ujb.getString("cch_login");
            }
            if (ujb.has("account_reg")) {
                accountRegUrl = ujb.getString("account_reg");
            }
            if (ujb.has("mobile_reg")) {
                mobileRegUrl = ujb.getString("mobile_reg");
            }
            // get_user fills visitorRegUrl, while get_uname just below fills getAccountUrl.
            if (ujb.has("get_user")) {
                visitorRegUrl = ujb.getString("get_user");
            }
            if (ujb.has("get_uname")) {
                getAccountUrl = ujb.getString("get_uname");
            }
            if (ujb.has("mobile_vcode")) {
                mobileVcodeUrl = ujb.getString("mobile_vcode");
            }
            if (ujb.has("email_vcode")) {
                emailVcodeUrl = ujb.getString("email_vcode");
            }
            // check_active fills activeCheckUrl and do_active fills activeDoUrl, so swapping the
            // two keys would swap check and activation requests.
            if (ujb.has("check_active")) {
                activeCheckUrl = ujb.getString("check_active");
            }
            if (ujb.has("do_active")) {
                activeDoUrl = ujb.getString("do_active");
            }
            if (ujb.has("confirm_info")) {
                confirmInfoUrl = ujb.getString("confirm_info");
            }
            if (ujb.has("bind_id")) {
                bindIdUrl = ujb.getString("bind_id");
            }
            if (ujb.has("bind_mobile")) {
                bindMobileUrl = ujb.getString("bind_mobile");
            }
            if (ujb.has("change_mobile")) {
                changeMobileUrl = ujb.getString("change_mobile");
            }
            if (ujb.has("bind_email")) {
                bindEmailUrl = ujb.getString("bind_email");
            }
            if (ujb.has("change_email")) {
                changeEmailUrl = ujb.getString("change_email");
            }
            if (ujb.has("get_bind_info")) {
                bindInfoUrl = ujb.getString("get_bind_info");
            }
            // This findPwdUrl is the API endpoint. H5UrlConfig keeps a separate findPwdUrl for the
            // page, filled from its own find_pwd key.
            if (ujb.has("find_pwd")) {
                findPwdUrl = ujb.getString("find_pwd");
            }
            if (ujb.has("avatar_list")) {
                avatarListUrl = ujb.getString("avatar_list");
            }
            if (ujb.has("up_avatar")) {
                avatarUrl = ujb.getString("up_avatar");
            }
            if (ujb.has("up_nickname")) {
                nicknameUrl = ujb.getString("up_nickname");
            }
            // get_user_info_by_uid fills userInfoUrl, the field used for the user center's
            // personal info.
            if (ujb.has("get_user_info_by_uid")) {
                userInfoUrl = ujb.getString("get_user_info_by_uid");
            }
            if (ujb.has("get_extra_info")) {
                extraInfoUrl = ujb.getString("get_extra_info");
            }
            if (ujb.has("vip_info")) {
                vipInfoUrl = ujb.getString("vip_info");
            }
            if (ujb.has("score_log")) {
                scoreLogUrl = ujb.getString("score_log");
            }
            if (ujb.has("sign_in")) {
                signInUrl = ujb.getString("sign_in");
            }
            if (ujb.has("is_sign")) {
                isSignUrl = ujb.getString("is_sign");
            }
            // vis_to_mob fills mobileToPerUrl and vis_to_acc fills visitorToPerUrl.
            if (ujb.has("vis_to_mob")) {
                mobileToPerUrl = ujb.getString("vis_to_mob");
            }
            if (ujb.has("vis_to_acc")) {
                visitorToPerUrl = ujb.getString("vis_to_acc");
            }
            // up_pwd fills changePwdUrl and ch_pwd fills checkPwdUrl. Confusing the two keys would
            // route password changes to the check endpoint.
            if (ujb.has("up_pwd")) {
                changePwdUrl = ujb.getString("up_pwd");
            }
            if (ujb.has("ch_pwd")) {
                checkPwdUrl = ujb.getString("ch_pwd");
            }
            if (ujb.has("up_sex")) {
                sexUrl = ujb.getString("up_sex");
            }
            if (ujb.has("up_bir")) {
                birthdayUrl = ujb.getString("up_bir");
            }
            if (ujb.has("up_area")) {
                areaUrl = ujb.getString("up_area");
            }
            if (ujb.has("ch_vcode")) {
                checkVcodeUrl = ujb.getString("ch_vcode");
            }
            // The websocket address is read only from the user section. If it appears anywhere
            // else in the JSON, websocketUrl keeps its default.
            if (ujb.has("websocket")) {
                websocketUrl = ujb.getString("websocket");
            }
            if (ujb.has("identify_report")) {
                identifyReportUrl = ujb.getString("identify_report");
            }
            // user_sms fills floatTipUrl. No field here is named for SMS.
            if (ujb.has("user_sms")) {
                floatTipUrl = ujb.getString("user_sms");
            }
            // role_cre_time, service_time and push_msg are also read from the user section, even
            // though their defaults sit on a host separate from apiBaseUrl.
            if (ujb.has("role_cre_time")) {
                roleCreateTimeUrl = ujb.getString("role_cre_time");
            }
            if (ujb.has("service_time")) {
                serviceTimeUrl = ujb.getString("service_time");
            }
            if (ujb.has("push_msg")) {
                pushMsgUrl = ujb.getString("push_msg");
            }
        }
    }
}
