package com.rn.sdk.model.usercenter;

import com.rn.sdk.BasePresenter;
import com.rn.sdk.BaseView;

/**
 * 确认信息界面
 */

public interface ConfirmInfoContract {
    /**
     * The screen shows and hides a loading dialog and returns to account management on success.
     */
    interface View extends BaseView<Presenter> {

        /**
         * 显示进度对话框
         */
        void showLoadingView();

        /**
         * 隐藏进度对话框
         */
        void dismissLoadingView();

        /**
         * 处理完善信息成功，回到账户管理界面
         */
        void onSetInfoSuccess();
    }

    /**
     * cancel() abandons a pending setInfo request.
     */
    interface Presenter extends BasePresenter{
        /**
         * 完善信息
         * @param realname 实名认证
         * @param mobile 手机号
         * @param verifycode 验证码
         */
        void setInfo(String realname, String mobile, String verifycode);

        /**
         * 取消请求
         */
        void cancel();
    }
}
