/*
 * Declares the phone-login MVP pair: the View receives login and code-sending results and toggles
 * a loading indicator, while the Presenter starts code login, password login, code sending and
 * cancellation.
 */
package com.rn.sdk.model.phonelogin;

import com.rn.sdk.BasePresenter;
import com.rn.sdk.BaseView;
import com.rn.sdk.entity.response.LoginResponseData;

public interface PhoneLoginContract {
    interface View extends BaseView<Presenter> {

        void onLoginSuccess(LoginResponseData response);

        void onSendMsgSuccess();

        void showLoadingView();

        void dismissLoadingView();

    }

    interface Presenter extends BasePresenter {

        void loginWithCode(String phone, String code);

        void loginWithPwd(String phone, String pwd);

        void sendMsg(String phone);

        void cancel();

    }
}
