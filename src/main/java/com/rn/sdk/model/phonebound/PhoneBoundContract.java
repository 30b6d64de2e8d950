/*
 * Declares the contract for phone binding. The presenter sends a verification message and binds a
 * phone with its code. It reports back to the view through success and loading callbacks.
 */
package com.rn.sdk.model.phonebound;

import com.rn.sdk.BasePresenter;
import com.rn.sdk.BaseView;
import com.rn.sdk.entity.response.BoundResponseData;

public interface PhoneBoundContract {

    interface View extends BaseView<Presenter> {

        void onSendMsgSuccess();

        void onBindSuccess(BoundResponseData response);

        void showLoadingView();

        void dismissLoadingView();
    }

    interface Presenter extends BasePresenter {

        void sendMsg(String phone);

        void bind(String phone, String code);

        void cancel();

    }

}
