/*
 * Drives the two network calls of the phone registration screen, sending a verification code and
 * registering with a password plus that code, and reports the results back to PhoneRegView. Each
 * public call shows the view's loading indicator and runs a TaskExecutor with the matching request
 * data. Its completion callback dismisses the indicator and then either shows an error or reports
 * success. The executor field holds only the latest task, so cancel() stops whichever request
 * started last.
 */
package com.rn.sdk.model.phonereg;

import android.content.Context;

import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.PhoneRegisterRequestData;
import com.rn.sdk.entity.request.SendMsgRequestData;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.entity.response.SendMsgResponseData;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.util.Logger;

public class PhoneRegPresent {

    private Context ctx;
    /**
     * Replaced by every RegWithPwdAndCode or sendMsg call, so earlier tasks can no longer be
     * cancelled through it.
     */
    private TaskExecutor executor;
    private PhoneRegView view;

    public PhoneRegPresent(Context ctx, PhoneRegView view) {
        this.ctx = ctx;
        this.view = view;
    }

    public void RegWithPwdAndCode(String phone, String pwd, String code) {
        Logger.d("PhoneRegPresent RegWithPwdAndCode() called");
        view.showLoadingView();
        executor = new TaskExecutor(new PhoneRegisterRequestData(ctx, phone, pwd, code));
        executor.execute(new TaskExecutor.Callback() {
            @Override
            public void onCompleted(NetworkResponse networkResponse) {
                // Dismissed before handling, so the indicator closes on failure and on success.
                view.dismissLoadingView();
                handleRegResponse(networkResponse);
            }
        });
    }

    /**
     * Three outcomes, in order: a null response becomes a locally built -404 "Network Error", and
     * a response that reports failure shows its own error. A successful one is parsed into
     * LoginResponseData and checked by ResponseChecker, and a non-null result from that check is
     * shown instead of reporting login success.
     */
    private void handleRegResponse(NetworkResponse networkResponse) {
        if(networkResponse == null) {
            Error error = new Error(-404, "Network Error");
            view.showError(error);
        }else if(!networkResponse.isSuccess()) {
            view.showError(networkResponse.getError());
        }else {
            LoginResponseData responseData = new LoginResponseData(networkResponse.getResponse());
            Error error = ResponseChecker.check(responseData);
            if(error != null) {
                view.showError(error);
            } else {
                view.onLoginSuccess(responseData);
            }
        }
    }

    public void sendMsg(String phone) {
        Logger.d("PhoneRegPresent sendMsg() called");
        view.showLoadingView();
        executor = new TaskExecutor(new SendMsgRequestData(ctx, phone));
        executor.execute(new TaskExecutor.Callback() {
            @Override
            public void onCompleted(NetworkResponse networkResponse) {
                view.dismissLoadingView();
                handleSendMsgResponse(networkResponse);
            }
        });
    }

    /**
     * Same decision chain as handleRegResponse, but it parses SendMsgResponseData and on success
     * only tells the view the code was sent.
     */
    private void handleSendMsgResponse(NetworkResponse networkResponse) {
        if(networkResponse == null) {
            Error error = new Error(-404, "Network Error");
            view.showError(error);
        }else if(!networkResponse.isSuccess()) {
            view.showError(networkResponse.getError());
        }else {
            SendMsgResponseData responseData = new SendMsgResponseData(networkResponse.getResponse());
            Error error = ResponseChecker.check(responseData);
            if(error != null) {
                view.showError(error);
            } else {
                view.onSendMsgSuccess();
            }
        }
    }

    public void cancel() {
        Logger.d("PhoneInputPresent cancel() called");
        // Null until the first request, so cancelling before any call does nothing.
        if(executor != null) {
            executor.cancel(true);
        }
    }
}
