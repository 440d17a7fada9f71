/*
 * Keeps the signed-in session's account fields as mutable static state shared across the module,
 * reset together by clear.
 */
package com.dalterio.module.account.data;

/**
 * 当前登录会话的帐号数据（内存中）
 */
public class AccountSettings {
    public static String uid = "";
    public static String uname = "";
    public static String vname = "";
    public static String accessToken = "";
    // 注册类型，"3" 为游客
    public static String regType = "";
    public static String mobile = "";
    public static String email = "";
    public static String idCard = "";
    public static boolean isVisitor = false;
    // 绑定验证码的类型："mobile" 手机，"email" 邮箱
    public static String codeType = "mobile";
    // 悬浮菜单的帐号图标：正式帐号为普通图标，游客为高亮图标（提示绑定）
    public static boolean showNormalAccountIcon = false;

    /**
     * Resets every session field except codeType, which keeps its last value.
     */
    public static void clear() {
        uid = "";
        uname = "";
        vname = "";
        accessToken = "";
        regType = "";
        mobile = "";
        email = "";
        idCard = "";
        isVisitor = false;
        showNormalAccountIcon = false;
    }
}
