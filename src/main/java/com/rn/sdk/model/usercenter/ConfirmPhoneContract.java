/*
 * Contract between the phone-change screen and its presenter: the presenter requests a code,
 * submits a new phone with its code, or cancels, while the view shows loading and receives both
 * success events.
 */
package com.rn.sdk.model.usercenter;

import com.rn.sdk.BasePresenter;
import com.rn.sdk.BaseView;

public interface ConfirmPhoneContract {
    interface View extends BaseView<Presenter> {
        void showLoadingView();
        void dismissLoadingView();
        void onSendMsgSuccess();
        void onChangePhoneSuccess();
    }

    interface Presenter extends BasePresenter {
        void requireCode(String phone);
        void changePhone(String phone, String code);
        void cancel();
    }
}
