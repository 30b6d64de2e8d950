/*
 * Runs a token-based login for the switch-account screen and reports the result to its
 * SwitchLoginContract.View. login shows the loading indicator and executes a TokenLoginRequestData
 * through TaskExecutor. On completion it dismisses the indicator, then routes the response to an
 * error or to onLoginSuccess. cancelLogin cancels the most recently started task.
 */
package com.rn.sdk.model.switchlogin;

import android.content.Context;

import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.TokenLoginRequestData;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.util.Logger;

public class SwitchLoginPresent implements SwitchLoginContract.Presenter {
    private SwitchLoginContract.View view;
    private Context ctx;
    /**
     * Overwritten on each login, so only the latest task can be cancelled.
     */
    private TaskExecutor executor;

    public SwitchLoginPresent(Context ctx, SwitchLoginContract.View view) {
        this.ctx = ctx;
        this.view = view;
    }

    @Override
    public void login(String token) {
        Logger.d("SwitchLoginPresent login() called");
        view.showLoadingView();
        executor = new TaskExecutor(new TokenLoginRequestData(ctx, token));
        executor.execute(new TaskExecutor.Callback() {
            @Override
            public void onCompleted(NetworkResponse networkResponse) {
                view.dismissLoadingView();
                handleLoginResponse(networkResponse);
            }
        });
    }

    /**
     * A null response becomes a local -404 "Network Error", and a failed response shows its own
     * error. Otherwise the parsed LoginResponseData must pass ResponseChecker before
     * onLoginSuccess is called.
     */
    private void handleLoginResponse(NetworkResponse networkResponse) {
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

    @Override
    public void cancelLogin() {
        Logger.d("SwitchLoginPresent cancel() called");
        if(executor != null) {
            executor.cancel(true);
        }
    }
}
