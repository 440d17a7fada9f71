package com.dalterio.module.contract;

import com.dalterio.framework.mvp.presenter.BasePresenter;
import com.dalterio.framework.mvp.view.BaseView;

public interface ResetContract {

    interface ResetView extends BaseView<ResetCallback>{

        void showPrompt(String title, String msg);

        void showFailure(String tag,String msg);

        void showHint(String msg);
    }

    /**
     * A visitor binds a new account name with a password, or a phone with its code and a password.
     */
    interface ResetCallback extends BasePresenter{

        void sendCode(String phone);

        void bindAccount(String account, String password);

        void bindPhone(String phone,String code, String password);

    }

}
