/*
 * Runs a guest login for a view. login shows the view's loading indicator, sends a guest login
 * request through a TaskExecutor, and on completion hides the indicator and passes either an error
 * or the parsed login data back to the view. The executor is kept in a field so cancelLogin can
 * stop the request in flight.
 */
package com.rn.sdk.model.guestlogin;

import android.content.Context;

import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.GuestLoginRequestData;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.util.Logger;

public class GuestLoginPresent implements GuestLoginContract.Presenter{
    private GuestLoginContract.View view;
    private Context ctx;
    private TaskExecutor executor;

    public GuestLoginPresent(Context ctx, GuestLoginContract.View view) {
        this.ctx = ctx;
        this.view = view;
    }

    @Override
    public void login() {
        Logger.d("GuestLoginPresent login() called");
        view.showLoadingView();
        GuestLoginRequestData request = new GuestLoginRequestData(ctx);
        executor = new TaskExecutor(request);
        executor.execute(new TaskExecutor.Callback(){
            @Override
            public void onCompleted(NetworkResponse response) {
                view.dismissLoadingView();
                handleResponse(response);
            }
        });
    }

    private void handleResponse(NetworkResponse response){
        // A null response is treated as a transport failure and reported as a locally built error
        // with code -404.
        if(response == null){
            Error error = new Error(-404, "Network Error");
            view.showError(error);
        }else{
            if(!response.isSuccess()){
                view.showError(response.getError());
            }else{
                LoginResponseData data = new LoginResponseData(response.getResponse());
                // A successful transport response can still carry a server-side error;
                // ResponseChecker returns it as a non-null Error, and null means the login data is
                // usable.
                Error error = ResponseChecker.check(data);
                if(error != null){
                    view.showError(error);
                }else{
                    view.onLoginSuccess(data);
                }
            }
        }
    }

    @Override
    public void cancelLogin() {
        Logger.d("GuestLoginPresent cancelLogin() called");
        executor.cancel(true);
    }
}
