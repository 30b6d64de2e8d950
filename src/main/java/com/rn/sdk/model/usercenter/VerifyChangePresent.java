/*
 * Carries out the two network steps behind VerifyChangeFragment: requesting a verification code
 * and verifying the code the user entered. Each request shows the view's loading dialog, runs a
 * TaskExecutor over a request-data object, and on completion dismisses the dialog before checking
 * the response. A response passes only if it is non-null, marked successful, and accepted by
 * ResponseChecker; then the view's success method is called, otherwise showError. The executor
 * field keeps the latest task so cancel can target it.
 */
package com.rn.sdk.model.usercenter;

import android.content.Context;

import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.SendMsgRequestData;
import com.rn.sdk.entity.request.VerifyPhoneChangeRequestData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.entity.response.SendMsgResponseData;
import com.rn.sdk.entity.response.VerifyPhoneChangeResponseData;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.util.Logger;

public class VerifyChangePresent implements VerifyChangeContract.Presenter {
    private Context ctx;
    private VerifyChangeContract.View view;
    /**
     * Holds only the most recently started task. Starting a new request overwrites the reference,
     * so cancel cannot reach an earlier task.
     */
    private TaskExecutor executor;

    public VerifyChangePresent(Context context, VerifyChangeContract.View view) {
        this.ctx = context;
        this.view = view;
    }

    @Override
    public void cancel() {
        Logger.d("VerifyChangePresent cancel() called");
        if(executor != null) {
            // Does nothing if no request has been started yet.
            executor.cancel(true);
        }
    }
    @Override
    public void requireCode(String username) {
        Logger.d("VerifyChangePresent requireCode() called");
        // The loading dialog goes up before the task starts and comes down in onCompleted,
        // whatever the outcome.
        view.showLoadingView();
        executor = new TaskExecutor(new SendMsgRequestData(ctx, username, "6"));
        executor.execute(new TaskExecutor.Callback() {
            @Override
            public void onCompleted(NetworkResponse resp) {
                view.dismissLoadingView();

                handleSendMsgResponse(resp);
            }
        });
    }
    /**
     * Checks run in order, and the first failure returns. A null response becomes Error(-404,
     * "Network Error"). A transport failure passes on its own error. A parsed body rejected by
     * ResponseChecker passes on that error. Only when all three pass is onSendMsgSuccess called.
     */
    private void handleSendMsgResponse(NetworkResponse resp) {
        if (resp == null) {
            Error errors = new Error(-404, "Network Error");
            view.showError(errors);
            return;
        }

        if (!resp.isSuccess()) {
            view.showError(resp.getError());
            return;
        }

        String data = resp.getResponse();
        SendMsgResponseData responseData = new SendMsgResponseData(data);
        Error errors = ResponseChecker.check(responseData);
        if (errors != null) {
            view.showError(errors);
            return;
        }

        view.onSendMsgSuccess();
    }

    @Override
    public void verifyPhone(String content) {
        Logger.d("VerifyChangePresent verifyPhone() called");
        view.showLoadingView();
        executor = new TaskExecutor(new VerifyPhoneChangeRequestData(ctx, content));
        executor.execute(new TaskExecutor.Callback() {
            @Override
            public void onCompleted(NetworkResponse resp) {
                view.dismissLoadingView();

                handleVerifyPhoneChangeResponse(resp);
            }
        });
    }

    /**
     * Same check chain as handleSendMsgResponse, but the body is parsed as
     * VerifyPhoneChangeResponseData and success leads to onverifyPhoneSuccess.
     */
    private void handleVerifyPhoneChangeResponse(NetworkResponse resp) {
        if (resp == null) {
            Error errors = new Error(-404, "Network Error");
            view.showError(errors);
            return;
        }


        if (!resp.isSuccess()) {
            view.showError(resp.getError());
            return;
        }

        String data = resp.getResponse();

        VerifyPhoneChangeResponseData responseData = new VerifyPhoneChangeResponseData(data);
        Error errors = ResponseChecker.check(responseData);
        if (errors != null) {
            view.showError(errors);
            return;
        }

        view.onverifyPhoneSuccess();
    }
}
