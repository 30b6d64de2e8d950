/*
 * Sends the phone, verification code and new password as a PhonePwdSettingRequestData through a
 * TaskExecutor, then turns the outcome into calls on the ConfirmPwdContract.View. Loading is shown
 * before the request and dismissed as soon as it completes, before the response is examined. Only
 * a fully successful response marks the stored user as having a password and then calls
 * onSetPwdSuccess.
 */
package com.rn.sdk.model.usercenter;

import android.content.Context;

import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.User;
import com.rn.sdk.entity.request.PhonePwdSettingRequestData;
import com.rn.sdk.entity.response.PhonePwdSettingResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.util.CurrentLoginUserUtil;
import com.rn.sdk.util.Logger;

public class ConfirmPwdPresent implements ConfirmPwdContract.Presenter {

    private Context ctx;
    private ConfirmPwdContract.View view;

    public ConfirmPwdPresent(Context ctx, ConfirmPwdContract.View view) {
        this.ctx = ctx;
        this.view = view;
    }

    /**
     * Holds the most recent task so cancel can stop it; a cancel before any setPwd does nothing.
     */
    private TaskExecutor executor;

    @Override
    public void cancel() {
        Logger.d("ConfirmPwdPresent cancel() called");
        if (executor != null) {
            executor.cancel(true);
        }
    }

    @Override
    public void setPwd(String phone, String code, String pwd) {
        Logger.d("ConfirmPwdPresent setPwd() called");
        view.showLoadingView();
        executor = new TaskExecutor(new PhonePwdSettingRequestData(ctx, phone, code, pwd));
        executor.execute(new TaskExecutor.Callback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                view.dismissLoadingView();
                handleSettingPwdResponse(response);
            }
        });
    }

    /**
     * Checks run in three stages, and the first failure is shown and ends processing. No response
     * at all becomes error -404. A failed response shows its own error. A response whose parsed
     * body fails ResponseChecker shows that error.
     */
    private void handleSettingPwdResponse(NetworkResponse response) {
        if (response == null) {
            com.rn.sdk.entity.Error error = new com.rn.sdk.entity.Error(-404, "Network Error");
            view.showError(error);
            return;
        }
        if (!response.isSuccess()) {
            view.showError(response.getError());
            return;
        }
        PhonePwdSettingResponseData respData = new PhonePwdSettingResponseData(response.getResponse());
        com.rn.sdk.entity.Error error = ResponseChecker.check(respData);
        if (error != null) {
            view.showError(error);
            return;
        }
        // Reached only on full success; the password flag is saved to storage before the view is
        // told.
        User user = CurrentLoginUserUtil.getUser(ctx);
        user.setHaspwd(true);
        CurrentLoginUserUtil.saveUser(ctx, user);
        view.onSetPwdSuccess();
    }
}
