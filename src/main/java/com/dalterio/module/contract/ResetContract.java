package com.dalterio.module.contract;

import com.dalterio.framework.mvp.presenter.BasePresenter;
import com.dalterio.framework.mvp.view.BaseView;

public interface ResetContract {

    interface ResetView extends BaseView<ResetCallback>{

        void showPrompt(String title, String msg);

        void showCountdown(String countdownText,String targetPhone);

        void showHint(String msg);
    }

    /**
     * Failure carries the same user name and phone as onReset, plus a message.
     */
    interface ResetCallback extends BasePresenter{

        void onSent(String phone);

        void onReset(String userName, String phone);

        void onResetFailed(String msg,String userName, String phone);

    }

}
