/*
 * Sends the verification-code request for SettingPwdFragment's phone and reports the result back
 * to that view. requireCode shows the dialog, stores a new TaskExecutor built from a
 * SendMsgRequestData, and runs it. The completion callback dismisses the dialog, then classifies
 * the response as an error or a success. cancel stops the stored executor if one exists.
 */
package com.rn.sdk.model.usercenter;

import android.content.Context;

import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.SendMsgRequestData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.entity.response.SendMsgResponseData;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.util.Logger;

public class SettingPwdPresent implements SettingPwdContract.Presenter {

    private SettingPwdContract.View view;
    private Context ctx;
    /**
     * Replaced by each requireCode call, so cancel applies only to the most recent request.
     */
    private TaskExecutor executor;

    public SettingPwdPresent(Context ctx, SettingPwdContract.View view)  {
        this.ctx = ctx;
        this.view = view;
    }

    @Override
    public void cancel() {
        Logger.d("SettingPwdPresent cancel() called");
        if (executor != null) {
            executor.cancel(true);
        }
    }

    @Override
    public void requireCode(String phone) {
        Logger.d("SettingPwdPresent requireCode() called");
        view.showLoadingView();
        // Passes "5" as the third SendMsgRequestData argument, where SettingInfoPresent passes
        // "8".
        executor = new TaskExecutor(new SendMsgRequestData(ctx, phone, "5"));
        executor.execute(new TaskExecutor.Callback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                // The dialog is dismissed first, so it closes whether the result is an error or a
                // success.
                view.dismissLoadingView();
                handleSendMsgResponse(response);
            }
        });
    }

    private void handleSendMsgResponse(NetworkResponse response) {
        // A null response is reported as a locally built Error with code -404 and message "Network
        // Error". A response marked unsuccessful reports its own error. Otherwise the body is
        // parsed and ResponseChecker's non-null result counts as an error, while null means
        // success.
        if (response == null) {
            Error error = new Error(-404, "Network Error");
            view.showError(error);
        } else if (!response.isSuccess()) {
            view.showError(response.getError());
        } else {
            SendMsgResponseData responseData = new SendMsgResponseData(response.getResponse());
            Error error = ResponseChecker.check(responseData);
            if (error != null) {
                view.showError(error);
            } else {
                view.onSendMsgSuccess();
            }
        }
    }
}
