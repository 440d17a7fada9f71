package com.dalterio.module.contract;

import com.dalterio.framework.mvp.presenter.BasePresenter;
import com.dalterio.framework.mvp.view.BaseView;
import com.dalterio.module.model.PayOrder;

public interface ChangeContract {

    interface ChangeView extends BaseView<ChangeCallback>{

        void showError(String msg);

        void showOrder(PayOrder order);

        void showHint(String hint);
    }

    interface ChangeCallback extends BasePresenter{

        /**
         * Submits a real name with its id-card number; loadRealNameInfo reads the saved ones.
         */
        void submitRealName(String name,String idCard);

        void loadRealNameInfo();
    }

}
