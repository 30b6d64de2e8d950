/*
 * Sends a token login request on a TaskExecutor and turns the outcome into one view call. A null
 * response, a failed response or an error found by ResponseChecker each go to showError, and
 * anything else goes to onLoginSuccess. cancelLogin cancels the executor from the latest login and
 * does nothing if login was never called.
 */
package com.rn.sdk.model.tokenlogin;

import android.content.Context;

import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.TokenLoginRequestData;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.util.Logger;

public class TokenLoginPresent implements TokenLoginContract.Presenter {
    private Context ctx;
    private TokenLoginContract.View view;
    private TaskExecutor executor;


    public TokenLoginPresent(Context context, TokenLoginContract.View v) {
        ctx = context;
        view = v;
    }

    /**
     * login
     * @param token login token
     */
    @Override
    public void login(String token) {
        Logger.d("TokenLoginPresent.login() called");
        // Each login replaces the executor reference, so cancelLogin reaches only the most recent
        // request.
        executor = new TaskExecutor(new TokenLoginRequestData(ctx, token));
        executor.execute(new TaskExecutor.Callback() {
            @Override
            public void onCompleted(NetworkResponse networkResponse) {
                handleResponse(networkResponse);
            }
        });
    }

    @Override
    public void cancelLogin() {
        Logger.d("TokenLoginPresent cancelLogin() called");
        if (null != executor) {
            executor.cancel(true);
        }
    }


    /**
     * handle login response
     * @param networkResponse response of the login request, null on network failure
     */
    private void handleResponse(NetworkResponse networkResponse) {
        // A null response means nothing came back, reported as a fixed network error.
        if (null == networkResponse) {
            com.rn.sdk.entity.Error error = new com.rn.sdk.entity.Error(-404, "Network Error");
            view.showError(error);
            return;
        }
        if (!networkResponse.isSuccess()) {
            view.showError(networkResponse.getError());
            return;
        }

        // The transport can succeed while the body still carries an error code, so ResponseChecker
        // decides before success is reported.
        LoginResponseData loginResponseData = new LoginResponseData(networkResponse.getResponse());
        com.rn.sdk.entity.Error error = ResponseChecker.check(loginResponseData);
        if (null != error) {
            view.showError(error);
            return;
        }
        view.onLoginSuccess(loginResponseData);
    }
}
