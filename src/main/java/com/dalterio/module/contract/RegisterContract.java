/*
 * Pairs a register view that shows a hint and titled prompts with a callback that only receives
 * messages.
 */
package com.dalterio.module.contract;

import com.dalterio.framework.mvp.presenter.BasePresenter;
import com.dalterio.framework.mvp.view.BaseView;

public interface RegisterContract {
    interface RegisterView extends BaseView<RegisterCallback> {
        void showHint(String username);

        void showPrompt(String title, String msg);
    }

    interface RegisterCallback extends BasePresenter {
        void onMessage(String msg);
    }

}
