/*
 * Runs the two network steps of phone binding: sending a verification message, then submitting the
 * phone with its code. Each step shows the loading view and starts a TaskExecutor with a request
 * object. On completion it dismisses loading before handling the response. Both handlers apply the
 * same checks in order: null response, unsuccessful response, then ResponseChecker on the parsed
 * data. The first failure goes to the view's showError and stops the handler.
 */
package com.rn.sdk.model.phonebound;

import android.content.Context;

import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.PhoneBoundRequestData;
import com.rn.sdk.entity.request.SendMsgRequestData;
import com.rn.sdk.entity.response.BoundResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.entity.response.SendMsgResponseData;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.util.Logger;

public class PhoneBoundPresent implements PhoneBoundContract.Presenter {

    /**
     * Replaced by each sendMsg or bind call, so cancel reaches only the most recently started
     * request.
     */
    private TaskExecutor executor;
    private Context ctx;
    private PhoneBoundContract.View view;

    public PhoneBoundPresent(Context ctx, PhoneBoundContract.View view) {
        this.ctx = ctx;
        this.view = view;
    }

    @Override
    public void sendMsg(String phone) {
        Logger.d("PhoneBoundPresent sendMsg() called");
        view.showLoadingView();
        executor = new TaskExecutor(new SendMsgRequestData(ctx, phone, "2"));//2为绑定
        executor.execute(new TaskExecutor.Callback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                // Dismissed first, whatever the outcome, so every path through the handler leaves
                // the loading view closed.
                view.dismissLoadingView();
                handleSendMsgResponse(response);
            }
        });
    }

    private void handleSendMsgResponse(NetworkResponse response) {
        // A null response is turned into a locally built "Network Error" error instead of being
        // passed on.
        if (response == null) {
            Error error = new Error(-404, "Network Error");
            view.showError(error);
            return;
        }

        if (!response.isSuccess()) {
            view.showError(response.getError());
            return;
        }

        // The parsed data is checked for an error before the view hears of success.
        SendMsgResponseData data = new SendMsgResponseData(response.getResponse());
        Error error = ResponseChecker.check(data);
        if (error != null) {
            view.showError(error);
            return;
        }

        view.onSendMsgSuccess();
    }

    @Override
    public void bind(String phone, String code) {
        Logger.d("PhoneBoundPresent bind() called");
        view.showLoadingView();
        executor = new TaskExecutor(new PhoneBoundRequestData(ctx, phone, code));
        executor.execute(new TaskExecutor.Callback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                view.dismissLoadingView();
                handleBoundResponse(response);
            }
        });
    }

    private void handleBoundResponse(NetworkResponse response) {
        if (response == null) {
            Error error = new Error(-404, "Network Error");
            view.showError(error);
            return;
        }

        if (!response.isSuccess()) {
            view.showError(response.getError());
            return;
        }

        BoundResponseData data = new BoundResponseData(response.getResponse());
        Error error = ResponseChecker.check(data);
        if (error != null) {
            view.showError(error);
            return;
        }

        // Only after all three checks pass does the view get the parsed data, which it forwards as
        // the bind result.
        view.onBindSuccess(data);
    }

    @Override
    public void cancel() {
        Logger.d("PhoneBoundPresent cancel() called");
        // Nothing to cancel if neither request has been started yet.
        if (executor != null) {
            executor.cancel(true);
        }
    }
}
