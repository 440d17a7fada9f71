/*
 * Declares start, load, login and registration, each taking a name and a password.
 */
package com.dalterio.module.account.contract.login;

public interface LoginPresenter {
    void start();

    void login(String name, String pwd);

    // 帐号注册（注册成功即登录）
    void register(String name, String pwd);

    void load();
}
