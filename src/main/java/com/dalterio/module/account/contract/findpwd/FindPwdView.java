/*
 * Extends the shared page view with success and error reports for a password reset.
 */
package com.dalterio.module.account.contract.findpwd;

import com.dalterio.module.account.contract.PageView;

public interface FindPwdView extends PageView {
    void onResetSuccess(String notice);

    void onResetError(String msg);
}
