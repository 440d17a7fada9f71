/*
 * Wraps the float-menu account endpoints as static calls that each build a form and post it
 * through HttpRequest, passing the result straight to the caller's ResultCallback. Most calls go
 * through userRequest, which adds the stored uname and access_token plus the common parameters to
 * a map made by userParams. Passwords are first packed into one encrypted u_info value by
 * userInfo. Nothing here parses responses or keeps state beyond what AccountSettings holds.
 */
package com.dalterio.module.floating.api;

import android.app.Activity;

import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.http.HttpRequest;
import com.dalterio.framework.http.ParamsBuilder;
import com.dalterio.framework.net.ResultCallback;
import com.dalterio.module.account.data.AccountSettings;
import com.dalterio.module.common.api.ApiClient;

import java.util.HashMap;

/**
 * 浮窗菜单的账号接口
 */
public class AccountApi {

    /**
     * 查询实名认证信息，data: {real_name, id_number, age}
     */
    public static void getRealNameInfo(Activity activity, ResultCallback callback) {
        // Builds by hand the same form that userRequest builds: the login name, access token and
        // common parameters.
        HashMap<String, String> params = new HashMap<>();
        params.put("uname", AccountSettings.uname);
        params.put("access_token", AccountSettings.accessToken);
        ParamsBuilder.addCommonParams(activity, params);
        HttpRequest.request(UrlConfig.confirmInfoUrl, params, callback);
    }

    /**
     * 提交实名认证
     */
    public static void submitRealName(Activity activity, String name, String idCard, ResultCallback callback) {
        // Delegates to the shared ApiClient call with the stored user name, the same call
        // IdCardDialog uses.
        ApiClient.submitRealName(activity, AccountSettings.uname, name, idCard, callback);
    }

    /**
     * 用户中心接口：表单带 uname、access_token 和公共参数；密码放在 u_info（app key 加密的 JSON）里
     */
    private static void userRequest(Activity activity, String url, HashMap<String, String> params, ResultCallback callback) {
        // The passed map is filled in place, so any uname or access_token a caller put in it is
        // overwritten here.
        params.put("uname", AccountSettings.uname);
        params.put("access_token", AccountSettings.accessToken);
        ParamsBuilder.addCommonParams(activity, params);
        HttpRequest.request(url, params, callback);
    }

    private static HashMap<String, String> userParams(String... keyValues) {
        HashMap<String, String> params = new HashMap<>();
        // Reads the arguments as key, value pairs, and a trailing key with no value is ignored.
        // For example, ("a", "1", "b") yields only a=1, and no arguments give an empty map.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    private static String userInfo(Activity activity, String... keyValues) {
        org.json.JSONObject json = new org.json.JSONObject();
        // A JSONException stops the loop early, and the pairs already added are still encrypted
        // and returned.
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                json.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        // The JSON text is encrypted with DeviceDataUtil.encrypt using the activity, and the
        // resulting string becomes a single form value.
        return com.dalterio.framework.util.DeviceDataUtil.encrypt(activity, json.toString());
    }

    /**
     * VIP 信息，data: {balance, total_money, diff_money, vip_level, upper_level, precent, balance_score}
     */
    public static void getVipInfo(Activity activity, ResultCallback callback) {
        // With an empty parameter map, only the identity and common fields are sent.
        userRequest(activity, UrlConfig.vipInfoUrl, userParams(), callback);
    }

    /**
     * 今天是否已签到，data: "true" / "false"
     */
    public static void checkSignIn(Activity activity, ResultCallback callback) {
        userRequest(activity, UrlConfig.isSignUrl, userParams(), callback);
    }

    /**
     * 签到，msg 为提示
     */
    public static void signIn(Activity activity, ResultCallback callback) {
        userRequest(activity, UrlConfig.signInUrl, userParams(), callback);
    }

    /**
     * 用户中心个人信息，data: {avatar, nickname}
     */
    public static void getBaseInfo(Activity activity, ResultCallback callback) {
        userRequest(activity, UrlConfig.userInfoUrl, userParams(), callback);
    }

    /**
     * 绑定信息，data: {mobile?, email?, id?}（未绑定的不返回）
     */
    public static void getBindInfo(Activity activity, ResultCallback callback) {
        userRequest(activity, UrlConfig.bindInfoUrl, userParams(), callback);
    }

    /**
     * 游客转永久帐号：新帐号 + 密码
     */
    public static void bindAccount(Activity activity, String account, String pwd, ResultCallback callback) {
        // The new account and password travel only inside the encrypted u_info field.
        userRequest(activity, UrlConfig.visitorToPerUrl, userParams("u_info", userInfo(activity, "account", account, "pwd", pwd)), callback);
    }

    /**
     * 游客转手机帐号：手机号 + 验证码 + 密码
     */
    public static void bindPhone(Activity activity, String phone, String code, String pwd, ResultCallback callback) {
        // The phone and code are sent as plain form fields, and only the password is encrypted
        // into u_info.
        userRequest(activity, UrlConfig.mobileToPerUrl, userParams("mobile", phone, "code", code, "u_info", userInfo(activity, "pwd", pwd)), callback);
    }

    /**
     * 可选头像列表，data: {list: [{id, url}, ...]}
     */
    public static void getAvatarList(Activity activity, ResultCallback callback) {
        userRequest(activity, UrlConfig.avatarListUrl, userParams(), callback);
    }

    /**
     * 修改头像
     */
    public static void setAvatar(Activity activity, String avatar, ResultCallback callback) {
        userRequest(activity, UrlConfig.avatarUrl, userParams("avatar", avatar), callback);
    }

    /**
     * 修改昵称
     */
    public static void setNickname(Activity activity, String nickname, ResultCallback callback) {
        userRequest(activity, UrlConfig.nicknameUrl, userParams("nickname", nickname), callback);
    }

    /**
     * 修改性别：0 保密，1 男，2 女
     */
    public static void setSex(Activity activity, String sex, ResultCallback callback) {
        userRequest(activity, UrlConfig.sexUrl, userParams("sex", sex), callback);
    }

    /**
     * 修改生日，birthday 为 yyyy-MM-dd
     */
    public static void setBirthday(Activity activity, String year, String month, String day, ResultCallback callback) {
        // A single-digit month or day gets a leading zero, so month "3" becomes "03" while "12"
        // stays as it is. The year is used unchanged, and a null month or day throws
        // NullPointerException.
        String birthday = year + "-" + (month.length() < 2 ? "0" + month : month) + "-" + (day.length() < 2 ? "0" + day : day);
        userRequest(activity, UrlConfig.birthdayUrl, userParams("birthday", birthday), callback);
    }

    /**
     * 修改地区（省份、地区名称）
     */
    public static void setArea(Activity activity, String province, String area, ResultCallback callback) {
        userRequest(activity, UrlConfig.areaUrl, userParams("province", province, "area", area), callback);
    }

    /**
     * 验证旧密码
     */
    public static void checkPwd(Activity activity, String pwd, ResultCallback callback) {
        // The password to check is sent encrypted in u_info, not as a field of its own.
        userRequest(activity, UrlConfig.checkPwdUrl, userParams("u_info", userInfo(activity, "pwd", pwd)), callback);
    }

    /**
     * 修改密码
     */
    public static void changePwd(Activity activity, String oldPwd, String newPwd, ResultCallback callback) {
        // The old and new passwords go into one encrypted u_info object under old_pwd and new_pwd.
        userRequest(activity, UrlConfig.changePwdUrl, userParams("u_info", userInfo(activity, "old_pwd", oldPwd, "new_pwd", newPwd)), callback);
    }

    /**
     * 检查发到当前绑定的手机/邮箱（account）的验证码
     */
    public static void checkCode(Activity activity, String account, String code, ResultCallback callback) {
        userRequest(activity, UrlConfig.checkVcodeUrl, userParams("account", account, "code", code), callback);
    }

    /**
     * 绑定手机（type "mobile"）或邮箱（type "email"）
     */
    public static void bindContact(Activity activity, String type, String account, String code, ResultCallback callback) {
        // Any type other than "email", including null, is treated as a phone and sent to the
        // mobile URL.
        if ("email".equals(type)) {
            userRequest(activity, UrlConfig.bindEmailUrl, userParams("email", account, "code", code), callback);
        } else {
            userRequest(activity, UrlConfig.bindMobileUrl, userParams("mobile", account, "code", code), callback);
        }
    }

    /**
     * 更换已绑定的手机或邮箱（旧的已通过 checkCode 验证）：新的 account + 其验证码
     */
    public static void changeContact(Activity activity, String type, String account, String code, ResultCallback callback) {
        // Chooses the endpoint the same way bindContact does: only "email" selects the email URL.
        if ("email".equals(type)) {
            userRequest(activity, UrlConfig.changeEmailUrl, userParams("email", account, "code", code), callback);
        } else {
            userRequest(activity, UrlConfig.changeMobileUrl, userParams("mobile", account, "code", code), callback);
        }
    }
}
