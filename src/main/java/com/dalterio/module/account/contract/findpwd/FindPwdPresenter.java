/*
 * Declares start, load and a password reset that takes a user name, a new password and a token.
 */
package com.dalterio.module.account.contract.findpwd;

public interface FindPwdPresenter {
    void start();

    void resetPassword(String userName, String newPwd, String token);

    void load();
}
