/*
 * Extends the shared page view with notices for a sent code and for errors.
 */
package com.dalterio.module.account.contract.registerphone;

import com.dalterio.module.account.contract.PageView;

public interface RegisterPhoneView extends PageView {
    void onCodeSent(String notice);

    void onError(String msg);
}
