package com.dalterio.module.contract;

import com.dalterio.framework.mvp.presenter.BasePresenter;
import com.dalterio.framework.mvp.view.BaseView;
import com.dalterio.module.model.PayOrder;

public interface ChangeContract {

    interface ChangeView extends BaseView<ChangeCallback>{

        void showTitle(String title);

        void showOrder(PayOrder order);

        void showHint(String hint);
    }

    interface ChangeCallback extends BasePresenter{

        /**
         * Reports a change from one value to another as strings; onCancel ends it.
         */
        void onChanged(String from,String to);

        void onCancel();
    }

}
