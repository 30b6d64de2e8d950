/*
 * Pairs the guest login screen with its presenter: the presenter starts or cancels a login, and
 * the view shows loading and receives the result.
 */
package com.rn.sdk.model.guestlogin;

import com.rn.sdk.BasePresenter;
import com.rn.sdk.BaseView;
import com.rn.sdk.entity.response.LoginResponseData;

public interface GuestLoginContract {
    interface View extends BaseView<Presenter> {
        void onLoginSuccess(LoginResponseData data);
        void showLoadingView();
        void dismissLoadingView();
    }

    interface Presenter extends BasePresenter {
        void login();
        void cancelLogin();
    }
}
