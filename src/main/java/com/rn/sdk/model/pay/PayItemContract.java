/*
 * Pairs the pay-item screen with its presenter: the presenter places an order, launches the
 * payment and can cancel the order request; the view shows loading and receives order, payment
 * success, cancel or error results.
 */
package com.rn.sdk.model.pay;

import com.rn.sdk.BasePresenter;
import com.rn.sdk.BaseView;
import com.rn.sdk.entity.RNPayData;
import com.rn.sdk.entity.response.PlaceOrderResponseData;

public interface PayItemContract {
    interface View extends BaseView<Presenter> {
        void onPlaceOrderSuccess(PlaceOrderResponseData data);

        void showLoadingView();

        void dismissLoadingView();

        void onPaySuccess(String cno);
        void onPayCancel();
    }

    interface Presenter extends BasePresenter {
        void placeOrder(RNPayData sdkPayData, String channel);
        void pay(String payData, String cno, String channel);
        void cancel();
    }
}
