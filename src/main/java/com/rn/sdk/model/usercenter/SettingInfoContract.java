/*
 * Defines the presenter and view roles for requesting a verification code for a phone number,
 * cancelling that request, and reporting loading and success.
 */
package com.rn.sdk.model.usercenter;

import com.rn.sdk.BasePresenter;
import com.rn.sdk.BaseView;

public interface SettingInfoContract {

    interface Presenter extends BasePresenter {
        void cancel();
        void requireCode(String phone);
    }

    interface View extends BaseView<Presenter> {
        void showLoadingView();
        void dismissLoadingView();
        void onSendMsgSuccess();
    }
}
