/*
 * Places orders and launches payments for the pay-item view. placeOrder sends an order request
 * through a TaskExecutor with the view's loading indicator shown, then passes either an error or
 * the parsed order data to the view. pay stores the cno and channel, initializes the shared PayApi
 * with the activity, registers a result callback that forwards success, error or cancel to the
 * view, and starts payment on the given channel.
 */
package com.rn.sdk.model.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.rn.sdk.Constants;
import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.RNPayData;
import com.rn.sdk.entity.request.PlaceOrderRequestData;
import com.rn.sdk.entity.response.PlaceOrderResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.payapi.PayApi;
import com.rn.sdk.util.Logger;

public class PayItemPresent implements PayItemContract.Presenter{
    private Activity act;
    private Context ctx;
    private PayItemContract.View view;
    private TaskExecutor executor;
    private Handler mHandler;

    /**
     * Kept in fields so the PayApi result callback can read cno after pay returns, with volatile
     * making the write visible across threads. Each pay call overwrites both, so onSuccess reports
     * the cno of the most recent pay call.
     */
    private volatile String cno;
    private volatile String channel;

    public PayItemPresent(Activity act, PayItemContract.View view) {
        this.act = act;
        this.ctx = act.getApplicationContext();
        this.view = view;
    }

    @Override
    public void cancel() {
        Logger.d("PayItemPresent cancel() called");
        if(executor != null){
            executor.cancel(true);
        }
    }

    @Override
    public void placeOrder(RNPayData sdkPayData, String channel) {
        Logger.d("PayItemPresent placeOrder() called");
        view.showLoadingView();
        PlaceOrderRequestData request = new PlaceOrderRequestData(ctx, sdkPayData, channel);
        executor = new TaskExecutor(request);
        executor.execute(new TaskExecutor.Callback(){
            @Override
            public void onCompleted(NetworkResponse response) {
                view.dismissLoadingView();
                handlePlaceOrderResponse(response);
            }
        });
    }

    private void handlePlaceOrderResponse(NetworkResponse response){
        // A null response is reported as a locally built network error with code -404, as in the
        // guest login flow.
        if(response == null){
            Error error = new Error(-404, "Network Error");
            view.showError(error);
        }else{
            if(!response.isSuccess()){
                view.showError(response.getError());
            }else{
                PlaceOrderResponseData data = new PlaceOrderResponseData(response.getResponse());
                Error error = ResponseChecker.check(data);
                if(error != null){
                    view.showError(error);
                }else{
                    view.onPlaceOrderSuccess(data);
                }
            }
        }
    }

    @Override
    public void pay(String payData, String cno, String channel) {
        Logger.e("(PayItemPresent)start to pay with [ channel = " + channel + ", data = " + payData + " ]");
        this.cno = cno;
        this.channel = channel;
        PayApi.getInstance().init(act);
        PayApi.getInstance().setResultCallback(new PayApi.ResultCallback() {
            @Override
            public void onSuccess() {
                Logger.d("PayApi.ResultCallback onSuccess() called");
                view.onPaySuccess(PayItemPresent.this.cno);
            }

            @Override
            public void onError(String msg) {
                Logger.d("PayApi.ResultCallback onError called, msg = "+ msg);
                // PayApi error messages are wrapped in an Error with code Constants.PAY_ERROR
                // before reaching the view.
                view.showError(new Error(Constants.PAY_ERROR, msg));
            }

            @Override
            public void onCancel() {
                Logger.d("PayApi.ResultCallback onCancel() called");
                view.onPayCancel();
            }
        });
        PayApi.getInstance().pay(channel, payData);
    }
}
