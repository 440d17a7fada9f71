package com.dalterio.module.contract;

import com.dalterio.framework.mvp.presenter.BasePresenter;
import com.dalterio.framework.mvp.view.BaseView;
import com.dalterio.module.model.BindInfo;

public interface VerifyContract {


    interface VerifyView extends BaseView<VerifyCallback>{

        void showBindInfo(BindInfo info);

        void showPrompt(String title,String msg);

        /**
         * Countdown text arrives already formatted and is shown with the phone it targets.
         */
        void showCountdown(String countdownText,String targetPhone);

    }

    /**
     * Covers code sent, code verified, cancel and error.
     */
    interface VerifyCallback extends BasePresenter{

        void onCodeSent(String phone);

        void onCodeVerified(String code);

        void onCancel();

        void onError(String message);
    }

}
