/*
 * Adds nothing to PageView; the login page view needs only the shared members.
 */
package com.dalterio.module.account.contract.login;

import com.dalterio.module.account.contract.PageView;

public interface LoginView extends PageView {
}
