/*
 * Sends the entered name, ID number and code as one verification request and returns the outcome
 * to the view. setInfo shows the loading view and starts a TaskExecutor. The completion callback
 * dismisses the loading view and checks the response. Only when that check passes is the stored
 * user marked verified before the view is told of success.
 */
package com.rn.sdk.model.usercenter;

import android.content.Context;

import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.User;
import com.rn.sdk.entity.request.IdInfoVerifyRequestData;
import com.rn.sdk.entity.response.IdInfoVerifyResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.util.CurrentLoginUserUtil;
import com.rn.sdk.util.Logger;

public class ConfirmInfoPresent implements ConfirmInfoContract.Presenter {

    private Context ctx;
    private ConfirmInfoContract.View view;
    /**
     * Holds the latest task so cancel can stop it; each setInfo call replaces it.
     */
    private TaskExecutor executor;

    public ConfirmInfoPresent(Context ctx, ConfirmInfoContract.View view) {
        this.ctx = ctx;
        this.view = view;
    }

    @Override
    public void cancel() {
        Logger.d("ConfirmInfoPresent cancel() called");
        if (null != executor) {
            executor.cancel(true);
        }
    }

    @Override
    public void setInfo(String code, String name, String id) {
        Logger.d("ConfirmInfoPresent setInfo() called");
        view.showLoadingView();

        // The request data takes name and id before code, unlike this method's parameter order.
        executor = new TaskExecutor(new IdInfoVerifyRequestData(ctx, name, id,code));
        executor.execute(new TaskExecutor.Callback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                view.dismissLoadingView();
                handleVerifyInfoResponse(response);
            }
        });
    }

    /**
     * Checks in three stages and stops at the first failure. A null response becomes error -404
     * "Network Error". A failed response shows its own error. A body rejected by ResponseChecker
     * shows that error.
     */
    private void handleVerifyInfoResponse(NetworkResponse response) {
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
        IdInfoVerifyResponseData data = new IdInfoVerifyResponseData(response.getResponse());
        com.rn.sdk.entity.Error error = ResponseChecker.check(data);
        if (null != error) {
            view.showError(error);
            return;
        }

        // 记录User的isverify值
        User user = CurrentLoginUserUtil.getUser(ctx);
        // Persists the verified flag so later reads of the current user see it.
        user.setIsverify(true);
        CurrentLoginUserUtil.saveUser(ctx, user);

        view.onSetInfoSuccess();
    }


}
