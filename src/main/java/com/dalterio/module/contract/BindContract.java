package com.dalterio.module.contract;

import com.dalterio.framework.mvp.presenter.BasePresenter;
import com.dalterio.framework.mvp.view.BaseView;
import com.dalterio.module.model.Credentials;

/**
 * Bind screen contract; the view shows a bind type hint and credentials.
 */
public interface BindContract {

    interface BindView extends BaseView<BindCallback>{

        void showHint(String bindType);

        void showCredentials(Credentials credentials);

    }

    interface BindCallback extends BasePresenter{

        void onBindDone();

    }

}
