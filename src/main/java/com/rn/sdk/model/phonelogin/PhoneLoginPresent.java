/*
 * Runs the phone-login network requests for one view. Each public method shows the loading
 * indicator, builds a request object with the stored context and runs it on a new TaskExecutor.
 * The executor's callback hides the indicator and passes the response to a shared handler. The
 * handlers turn a null response, a failed response or a checker error into view.showError, and
 * otherwise report success to the view.
 */
package com.rn.sdk.model.phonelogin;

import android.content.Context;

import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.PhoneCodeLoginRequestData;
import com.rn.sdk.entity.request.PhonePwdLoginRequestData;
import com.rn.sdk.entity.request.SendMsgRequestData;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.entity.response.SendMsgResponseData;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.util.Logger;

public class PhoneLoginPresent implements PhoneLoginContract.Presenter {

    private Context ctx;

    /**
     * Holds only the most recently started task: each request replaces it, so cancel() reaches
     * just the latest one and earlier tasks keep running.
     */
    private TaskExecutor executor;

    private PhoneLoginContract.View view;

    public PhoneLoginPresent(Context ctx, PhoneLoginContract.View view) {
        this.ctx = ctx;
        this.view = view;
    }

    @Override
    public void loginWithCode(String phone, String code) {
        Logger.d("PhoneLoginPresent loginWithCode() called");
        // The indicator is shown before the task starts and dismissed in the callback before the
        // response is examined, so it is hidden whichever way the response turns out.
        view.showLoadingView();
        executor = new TaskExecutor(new PhoneCodeLoginRequestData(ctx, phone, code));
        executor.execute(new TaskExecutor.Callback() {
            @Override
            public void onCompleted(NetworkResponse netRes) {
                view.dismissLoadingView();
                handleLoginResponse(netRes);
            }
        });
    }

    @Override
    public void loginWithPwd(String phone, String pwd) {
        Logger.d("PhoneLoginPresent loginWithPwd() called");
        view.showLoadingView();
        executor = new TaskExecutor(new PhonePwdLoginRequestData(ctx, phone, pwd));
        executor.execute(new TaskExecutor.Callback() {
            @Override
            public void onCompleted(NetworkResponse netRes) {
                view.dismissLoadingView();
                handleLoginResponse(netRes);
            }
        });
    }

    @Override
    public void sendMsg(String phone) {
        Logger.d("PhoneLoginPresent sendMsg() called");
        view.showLoadingView();
        executor = new TaskExecutor(new SendMsgRequestData(ctx, phone, "4"));
        executor.execute(new TaskExecutor.Callback() {
            @Override
            public void onCompleted(NetworkResponse netRes) {
                view.dismissLoadingView();
                handleSendMsgResponse(netRes);
            }
        });
    }

    /**
     * The view calls this when its loading dialog is cancelled. If no request has been started
     * yet, executor is null and nothing happens.
     */
    @Override
    public void cancel() {
        Logger.d("PhoneInputPresent cancel() called");
        if (executor != null) {
            executor.cancel(true);
        }
    }

    /**
     * Checks the response in three stages. A null response becomes a locally built -404 error. A
     * response not marked successful passes its own error on. A successful one is parsed and
     * validated by ResponseChecker before onSendMsgSuccess is called.
     */
    private void handleSendMsgResponse(NetworkResponse netRes) {
        if (netRes == null) {
            Error err = new Error(-404, "Network Error");
            view.showError(err);
        } else if (!netRes.isSuccess()) {
            view.showError(netRes.getError());
        } else {
            SendMsgResponseData response = new SendMsgResponseData(netRes.getResponse());
            Error err = ResponseChecker.check(response);
            if (err != null) {
                view.showError(err);
            } else {
                view.onSendMsgSuccess();
            }
        }
    }

    /**
     * Uses the same three stages as handleSendMsgResponse, except that the parsed
     * LoginResponseData, once ResponseChecker finds no error, is handed to onLoginSuccess for the
     * dialog to deliver.
     */
    private void handleLoginResponse(NetworkResponse netRes) {
        if (netRes == null) {
            Error err = new Error(-404, "Network Error");
            view.showError(err);
        } else if (!netRes.isSuccess()) {
            view.showError(netRes.getError());
        } else {
            LoginResponseData response = new LoginResponseData(netRes.getResponse());
            Error err = ResponseChecker.check(response);
            if (err != null) {
                view.showError(err);
            } else {
                view.onLoginSuccess(response);
            }
        }
    }

}
