/*
 * Declares start, load, a code request for a phone, and registration with phone, code and
 * password.
 */
package com.dalterio.module.account.contract.registerphone;

public interface RegisterPhonePresenter {
    void start();

    void requestCode(String phone);

    void register(String phone, String code, String pwd);

    void load();
}
