package com.rn.sdk.model.usercenter;

import com.rn.sdk.BasePresenter;
import com.rn.sdk.BaseView;

/**
 * Contract between SettingPwdFragment and SettingPwdPresent for requesting a verification code.
 */
public interface SettingPwdContract {

     interface Presenter extends BasePresenter {
        /**
         *  cancel TaskExecutor request
         */
        void cancel();

        /**
         * get verify code from network
         * @param phone
         */
        void requireCode(String phone);
    }


     /**
      * The presenter calls showLoadingView before the request and dismissLoadingView before any
      * result.
      */
     interface View extends BaseView<Presenter> {
        /**
         * show loading view
         */
        void showLoadingView();

        /**
         * dismiss loading view
         */
        void dismissLoadingView();

        /**
         * when send msg success
         */
        void onSendMsgSuccess();

    }
}
