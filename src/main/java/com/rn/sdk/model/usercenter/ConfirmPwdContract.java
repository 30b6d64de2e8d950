/*
 * Contract for the password screen: the presenter sets a password from a code, password and
 * confirmation, or cancels, while the view shows loading and receives success.
 */
package com.rn.sdk.model.usercenter;

import com.rn.sdk.BasePresenter;
import com.rn.sdk.BaseView;

public interface ConfirmPwdContract {
    interface View extends BaseView<Presenter> {
        void dismissLoadingView();
        void showLoadingView();
        void onSetPwdSuccess();
    }

    interface Presenter extends BasePresenter {
        void cancel();
        void setPwd(String code, String pwd, String confirmPwd);
    }
}
