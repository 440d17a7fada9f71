package com.dalterio.module.contract;

import com.dalterio.framework.mvp.presenter.BasePresenter;
import com.dalterio.framework.mvp.view.BaseView;

/**
 * Password screen contract; success and failure both carry an account string, and failure adds a
 * message.
 */
public interface PasswordContract {

    interface PasswordView extends BaseView<PasswordCallback>{

        void showTitle(String title);

        void showHint(String hint);

        void showPrompt(String title,String msg);

    }

    interface PasswordCallback extends BasePresenter{

        void onSuccess(String account);

        void onFailure(String message,String account);
    }

}
