/*
 * Runs the product query as a network task and turns the result into view calls. The loading view
 * is hidden before any outcome is handled, then exactly one of showError or onQueryItemSuccess is
 * called.
 */
package com.rn.sdk.model.pay;

import android.content.Context;

import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.QueryItemRequestData;
import com.rn.sdk.entity.response.QueryItemResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.util.Logger;

import java.util.List;

/**
 * 查询商品信息
 */
public class QueryItemPresent implements QueryItemContract.Presenter {
    private Context ctx;
    private QueryItemContract.View view;
    
    /**
     * A new executor replaces this field on every query, so cancel reaches only the most recent
     * request.
     */
    private TaskExecutor executor;
    
    public QueryItemPresent(Context ctx, QueryItemContract.View view) {
        this.ctx = ctx;
        this.view = view;
    }

    @Override
    public void cancel() {
        Logger.d("QueryItemPresent cancel() called");
        if (executor != null) {
            executor.cancel(true);
        }
    }

    @Override
    public void query(List<String> productIds) {
        Logger.d("QueryItemPresent query() called");
        // Loading is shown before the request is built, so the user can cancel it while the
        // request runs.
        view.showLoadingView();
        
        QueryItemRequestData requestData = new QueryItemRequestData(ctx, productIds);
        executor = new TaskExecutor(requestData);
        executor.execute(new TaskExecutor.Callback() {
            @Override
            public void onCompleted(NetworkResponse httpResponse) {
                // Loading is dismissed before the response is inspected, so it closes on both
                // failure and success.
                view.dismissLoadingView();
                handleResponse(httpResponse);
            }
        });
    }
    
    private void handleResponse(NetworkResponse httpResponse) {
        // Failures are checked in order: no response gives error -404, then an unsuccessful
        // response passes on its own error, then ResponseChecker's verdict on the parsed data.
        if (httpResponse == null) {
            Error error = new Error(-404, "Network Error");//network error
            view.showError(error);
            return;
        }
        
        if (!httpResponse.isSuccess()) {
            view.showError(httpResponse.getError());
            return;
        }
        
        QueryItemResponseData data = new QueryItemResponseData(httpResponse.getResponse());
        
        Error error = ResponseChecker.check(data);
        if (error != null) {
            view.showError(error);
            return;
        }
        
        view.onQueryItemSuccess(data);
    }
}
