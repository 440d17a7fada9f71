package com.dalterio.module.contract;

import com.dalterio.framework.mvp.presenter.BasePresenter;
import com.dalterio.framework.mvp.view.BaseView;

/**
 * Password screen contract: check the old password, then change it to a new one.
 */
public interface PasswordContract {

    interface PasswordView extends BaseView<PasswordCallback>{

        void showError(String msg);

        void showHint(String hint);

        void showPrompt(String title,String msg);

    }

    interface PasswordCallback extends BasePresenter{

        void checkPassword(String oldPassword);

        void changePassword(String oldPassword,String newPassword);
    }

}
