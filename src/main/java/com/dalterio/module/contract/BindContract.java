package com.dalterio.module.contract;

import com.dalterio.framework.mvp.presenter.BasePresenter;
import com.dalterio.framework.mvp.view.BaseView;
import com.dalterio.module.model.Credentials;

/**
 * Bind screen contract; the view shows the bind info, or a message when it cannot be read.
 */
public interface BindContract {

    interface BindView extends BaseView<BindCallback>{

        void showHint(String msg);

        void showCredentials(Credentials credentials);

    }

    interface BindCallback extends BasePresenter{

        void loadBindInfo();

    }

}
