/*
 * Pairs a token-login view with its presenter: the presenter runs and cancels the login, and the
 * view toggles a loading indicator and receives the logged-in user data.
 */
package com.rn.sdk.model.switchlogin;

import com.rn.sdk.BasePresenter;
import com.rn.sdk.BaseView;
import com.rn.sdk.entity.response.LoginResponseData;

public interface SwitchLoginContract {

    interface View extends BaseView<Presenter> {

        void showLoadingView();
        void dismissLoadingView();
        void onLoginSuccess(LoginResponseData userInfo);
    }

    interface Presenter extends BasePresenter {

        void login(String token);

        void cancelLogin();
    }
}
