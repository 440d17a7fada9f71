/*
 * Holds one static account-list step, which delegates to AccountStore.clearSavedAccount for the
 * given context.
 */
package com.dalterio.module.account;

import android.content.Context;

/**
 * 帐号列表相关处理
 */
public class AccountHelper {

    // 保存的帐号已全部删除：清除最后登录的帐号，下次登录显示登录页而不自动登录
    public static void onAccountListEmpty(Context ctx) {
        AccountStore.clearSavedAccount(ctx);
    }
}
