/*
 * Keeps the web page addresses that the SDK opens in its H5 views as shared static fields, and
 * lets a JSON object overwrite any of them. Some fields start with a built-in address. Others
 * start null until parse supplies one, so readers of the user center, password recovery, strategy,
 * help, game center and real-name pages must cope with null. A call to parse only adds or replaces
 * values and never clears one.
 */
package com.dalterio.framework.config;

import lombok.SneakyThrows;
import org.json.JSONObject;

/**
 * Every field is public and non-final, so code outside parse can also reassign it directly.
 */
public class H5UrlConfig {
    // sdk用户中心页面地址
    public static String ucenterUrl;
    // 找回密码页面地址
    public static String findPwdUrl;
    // 客服系统页面地址
    public static String kfUrl = "https://www.publisher.example/sdk/html/service/s_service.html";
    // 客服信息显示页面地址
    public static String kfDisplayUrl = "https://sy.publisher.example/sdk/v5/html/serve/serve.html";
    // 转永久账号地址
    public static String visitorPermanentUrl = "http://www.publisher.example/sdk/html/center/c_bindAccount.html";
    // 老客服地址
    public static String oldKfUrl = "https://www.publisher.example/sdk/html/sersdk/k_service.html";
    // 消息页面地址
    public static String msgDisplayUrl = "https://sy.publisher.example/sdk/v5/html/news/news.html";
    // 游戏攻略地址
    public static String strategyUrl;
    // 帮助页面地址
    public static String helpUrl;
    // 论坛信息展示地址
    public static String ltDisplayUrl = "http://bbs.publisher.example/forum.php?mod=forumdisplay&fid=46&mobile=2";
    // 游戏中心地址
    public static String gameCenterUrl;
    // sdk用户协议展示地址
    public static String userAgreementUrl = "https://sy.publisher.example/sdk/v5/html/agreement/user_agreement.html";
    // sdk礼包地址
    public static String giftUrl = "https://sy.publisher.example/sdk/v5/html/gift/gift.html";
    // 实名认证地址
    public static String userConfirmUrl;
    // H5SDK地址
    public static String h5sdkUrl = "https://h5.publisher.example/sdk/sdk_enter.html";
    // 支付页面地址
    public static String payUrl = "https://pay.publisher.example/sdk_web/html/pay/pay.html";

    @SneakyThrows
    public static void parse(String jsonStr) {
        JSONObject jb = new JSONObject(jsonStr);
        if (jb.has("ucenter")) {
            ucenterUrl = jb.getString("ucenter");
        }
        // JSON keys do not always match field names (gf_display fills giftUrl), so match against
        // these literals when adding or renaming entries.
        if (jb.has("gf_display")) {
            giftUrl = jb.getString("gf_display");
        }
        if (jb.has("user_agreement")) {
            userAgreementUrl = jb.getString("user_agreement");
        }
        if (jb.has("find_pwd")) {
            findPwdUrl = jb.getString("find_pwd");
        }
        if (jb.has("kf")) {
            kfUrl = jb.getString("kf");
        }
        if (jb.has("kf_display")) {
            kfDisplayUrl = jb.getString("kf_display");
        }
        if (jb.has("old_kf")) {
            oldKfUrl = jb.getString("old_kf");
        }
        if (jb.has("visitor_permanent")) {
            visitorPermanentUrl = jb.getString("visitor_permanent");
        }
        if (jb.has("help")) {
            helpUrl = jb.getString("help");
        }
        if (jb.has("lt_display")) {
            ltDisplayUrl = jb.getString("lt_display");
        }
        if (jb.has("strategy")) {
            strategyUrl = jb.getString("strategy");
        }
        if (jb.has("msg_display")) {
            msgDisplayUrl = jb.getString("msg_display");
        }
        if (jb.has("game_center")) {
            gameCenterUrl = jb.getString("game_center");
        }
        if (jb.has("user_confirm")) {
            userConfirmUrl = jb.getString("user_confirm");
        }
        if (jb.has("h5sdk")) {
            h5sdkUrl = jb.getString("h5sdk");
        }
        if (jb.has("pay")) {
            payUrl = jb.getString("pay");
        }
    }
}
