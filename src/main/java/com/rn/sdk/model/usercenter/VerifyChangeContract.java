package com.rn.sdk.model.usercenter;

import com.rn.sdk.BasePresenter;
import com.rn.sdk.BaseView;

/**
 * Contract for a screen that first requests a code and then verifies the phone with it.
 */
public interface VerifyChangeContract {

    /**
     * verifyPhone takes the code the user entered after requireCode succeeded.
     */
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

        /**
         * verify phone number
         * @param code
         */
        void verifyPhone(String code);
    }


    /**
     * onverifyPhoneSuccess is the success callback for verifyPhone, as onSendMsgSuccess is for
     * requireCode.
     */
    interface View extends BaseView<VerifyChangeContract.Presenter> {
        /**
         * show loading view
         */
        void showLoadingView();

        /**
         * dismiss loading view
         */
        void dismissLoadingView();

        /**
         * when require code success
         */
        void onSendMsgSuccess();

        /**
         * when verify phone success
         */
        void onverifyPhoneSuccess();
    }
}
