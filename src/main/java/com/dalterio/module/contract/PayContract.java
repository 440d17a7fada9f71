/*
 * Pairs a payment view, typed by BaseView to its PayCallback, with a callback for order events.
 * The view shows amount, channel, order id and time, hints, errors, prompts and loading text,
 * while the callback receives creation, update, cancellation and result events keyed by order id.
 */
package com.dalterio.module.contract;

import com.dalterio.framework.mvp.presenter.BasePresenter;
import com.dalterio.framework.mvp.view.BaseView;

public interface PayContract {

    interface PayView extends BaseView<PayCallback>{

        void showAmount(String amount);

        void showChannel(String channelName);

        void showOrder(String orderId,String time);

        void showHint(String hint);

        void showError(String msg);

        void showPrompt(String title, String msg);

        void showLoading(String msg);

    }

    interface PayCallback extends BasePresenter{

        void onOrderCreated(String orderId,String orderTime);

        void onOrderUpdated(String orderId,String amount,String time,String msg);

        void onOrderCancelled(String orderId,String msg);

        void onPaySuccess(String orderId,String msg);

        void onPayFailure(String orderId,String type,String msg);

        /**
         * Unlike onPaySuccess and onPayFailure, this result carries a status and a code beside the
         * message, all as strings.
         */
        void onPayResult(String orderId,String status,String msg,String code);


    }

}
