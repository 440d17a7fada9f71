/*
 * Pairs a login view, typed by BaseView to its LoginCallback, that shows messages, titled prompts
 * and a list of account items with a callback that receives messages and dismissal.
 */
package com.dalterio.module.contract;

import com.dalterio.framework.mvp.presenter.BasePresenter;
import com.dalterio.framework.mvp.view.BaseView;
import com.dalterio.module.model.AccountItem;

import java.util.ArrayList;

public interface LoginContract {
    interface LoginView extends BaseView<LoginCallback> {
        void showMessage(String msg);

        void showPrompt(String title, String msg);

        void showAccounts(ArrayList<AccountItem> accounts);
    }

    interface LoginCallback extends BasePresenter {
        void onMessage(String msg);

        void onDismiss();
    }
}
