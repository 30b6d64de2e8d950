/*
 * Presenter for the phone-change screen, with two request flows: requireCode sends a code request
 * and changePhone sends the new phone with its code. Both show the loading view, run a
 * TaskExecutor and dismiss the view when it completes. Each handler then stops at the first
 * failure among a null response, a failed response and an error from ResponseChecker. A successful
 * change stores the phone returned by the server as the current user's name.
 */
package com.rn.sdk.model.usercenter;

import android.content.Context;

import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.User;
import com.rn.sdk.entity.request.PhoneChangeRequestData;
import com.rn.sdk.entity.request.SendMsgRequestData;
import com.rn.sdk.entity.response.PhoneChangeResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.entity.response.SendMsgResponseData;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.util.CurrentLoginUserUtil;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.UserInfoUtil;

public class ConfirmPhonePresent implements ConfirmPhoneContract.Presenter {

    private Context ctx;
    private ConfirmPhoneContract.View view;
    /**
     * Shared by both flows and replaced on each call, so cancel stops only the latest task.
     */
    private TaskExecutor executor;

    public ConfirmPhonePresent(Context ctx, ConfirmPhoneContract.View view) {
        this.ctx = ctx;
        this.view = view;
    }

    @Override
    public void cancel() {
        Logger.d("ConfirmPhonePresent cancel() called");
        if (null != executor) {
            executor.cancel(true);
        }
    }

    @Override
    public void requireCode(String phone) {
        Logger.d("ConfirmPhonePresent requireCode() called");
        view.showLoadingView();

        executor = new TaskExecutor(new SendMsgRequestData(ctx, phone, "7"));
        executor.execute(new TaskExecutor.Callback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                view.dismissLoadingView();
                handleSendMsgResponse(response);
            }
        });
    }

    /**
     * A null response becomes error -404 "Network Error"; otherwise the transport error or
     * ResponseChecker's error is shown, and the view is told of success only when neither occurs.
     */
    private void handleSendMsgResponse(NetworkResponse response) {
        if (null == response) {
            com.rn.sdk.entity.Error error = new com.rn.sdk.entity.Error(-404, "Network Error");
            view.showError(error);
            return;
        }

        if (!response.isSuccess()) {
            view.showError(response.getError());
            return;
        }

        // 检查Response返回的数据是否有错误
        SendMsgResponseData data = new SendMsgResponseData(response.getResponse());
        com.rn.sdk.entity.Error error = ResponseChecker.check(data);
        if (null != error) {
            view.showError(error);
            return;
        }

        // 成功发送验证码
        view.onSendMsgSuccess();
    }

    public String phone;
    @Override
    public void changePhone(String newPhone, String code) {
        Logger.d("ConfirmPhonePresent changePhone() called");
        this.phone = newPhone;

        view.showLoadingView();

        executor = new TaskExecutor(new PhoneChangeRequestData(ctx, newPhone, code));
        executor.execute(new TaskExecutor.Callback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                view.dismissLoadingView();
                handlePhoneChangeResponse(response);
            }
        });
    }

    /**
     * Uses the same three checks as handleSendMsgResponse before updating the user.
     */
    private void handlePhoneChangeResponse(NetworkResponse response) {
        if (null == response) {
            com.rn.sdk.entity.Error error = new com.rn.sdk.entity.Error(-404, "Network Error");
            view.showError(error);
            return;
        }

        if (!response.isSuccess()) {
            view.showError(response.getError());
            return;
        }

        // 检查Response返回的数据是否有错误
        PhoneChangeResponseData data = new PhoneChangeResponseData(response.getResponse());
        com.rn.sdk.entity.Error error = ResponseChecker.check(data);
        if (null != error) {
            view.showError(error);
            return;
        }

        // 用新手机号更新User的name
        User user = CurrentLoginUserUtil.getUser(ctx);
        // The name comes from the response data's phone, not the newPhone argument.
        user.setName(data.getPhone());
        CurrentLoginUserUtil.saveUser(ctx, user);
        // The updated user is saved through both CurrentLoginUserUtil and UserInfoUtil.
        UserInfoUtil.saveUser(ctx, user);

        view.onChangePhoneSuccess();
    }





}
