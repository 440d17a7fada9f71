/*
 * Pairs a verify view, typed by BaseView to its VerifyCallback, with a callback for the code
 * check. The view shows bind info, titled prompts and a countdown text beside the phone the code
 * went to.
 */
package com.dalterio.module.contract;

import com.dalterio.framework.mvp.presenter.BasePresenter;
import com.dalterio.framework.mvp.view.BaseView;
import com.dalterio.module.model.BindInfo;

public interface VerifyContract {


    interface VerifyView extends BaseView<VerifyCallback>{

        void showBindInfo(BindInfo info);

        void showPrompt(String title,String msg);

        void showCountdown(String countdownText,String targetPhone);

    }

    /**
     * Covers sending and checking a code, reading the bind info, and errors.
     */
    interface VerifyCallback extends BasePresenter{

        void sendCode(String phone);

        void verifyCode(String code);

        void loadBindInfo();

        void onError(String message);
    }

}
