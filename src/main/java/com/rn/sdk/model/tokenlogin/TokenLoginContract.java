/*
 * Pairs a token login presenter, which starts or cancels a login for a token, with a view that
 * shows loading, success and, through BaseView, errors.
 */
package com.rn.sdk.model.tokenlogin;

import com.rn.sdk.BasePresenter;
import com.rn.sdk.BaseView;
import com.rn.sdk.entity.response.LoginResponseData;

public interface TokenLoginContract {
    interface View extends BaseView<Presenter> {

        void showLoadingView();

        void onLoginSuccess(LoginResponseData loginResponseData);

        void dismissLoadingView();

    }

    interface Presenter extends BasePresenter {

        void login(String token);

        void cancelLogin();
    }
}
