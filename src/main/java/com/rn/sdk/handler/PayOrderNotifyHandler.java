/*
 * Reports stored payment orders to the server and removes each one once the server accepts it.
 * work starts a background thread running working, which reads all orders from PayOrderDBHandler,
 * sends a NotifyOrderRequestData for each and deletes the successes. If any order failed, it
 * sleeps a minute and repeats until a pass has no failures or the table is empty. The isWorking
 * flag marks a drain in progress, and work skips starting a thread while it is set.
 */
package com.rn.sdk.handler;

import android.content.Context;
import android.os.SystemClock;

import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.PayOrder;
import com.rn.sdk.entity.request.NotifyOrderRequestData;
import com.rn.sdk.entity.response.NotifyOrderResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.NetworkUtil;

import java.util.List;

/**
 * 发送付费结果
 */
public class PayOrderNotifyHandler {

    private static volatile PayOrderNotifyHandler SINGLETON;

    private Context mCtx;

    private PayOrderDBHandler mDBHelper;

    private List<PayOrder> mAllPayOrders;

    private volatile boolean isWorking;

    /**
     * Keeps the context as given, and the same context is used to build every notify request.
     */
    private PayOrderNotifyHandler(Context context) {
        this.mCtx = context;
        mDBHelper = new PayOrderDBHandler(context);
    }

    public static PayOrderNotifyHandler getInstance(Context context) {

        if (SINGLETON == null) {
            synchronized (PayOrderNotifyHandler.class) {
                if (SINGLETON == null) {
                    SINGLETON = new PayOrderNotifyHandler(context);
                }
            }
        }

        return SINGLETON;
    }

    /**
     * 为了防止多次同时进入，对当前方法加入同步锁
     */
    private synchronized void working() {

        Logger.d("PayOrderNotifyHandler working() called");

        if (isWorking) {
            Logger.e("THREAD FOR SENDING PAY RESULTS IS ALREADY RUNNING");

            return;
        }

        isWorking = true;

        boolean needAgain = false;

        do {

            mAllPayOrders = mDBHelper.getAllPayOrders();

            if (mAllPayOrders == null || mAllPayOrders.size() < 1) {
                //no pay order in the db, stop here

                Logger.d("no pay order in the db, so stop");
                needAgain = false;

                break;
            }

            Logger.d("some pay orders in the db, so notify sdk server");

            // Cleared at the start of each pass, so only failures in the current pass cause
            // another one.
            needAgain = false;

            for (PayOrder payOrder : mAllPayOrders) {

                boolean succeeded = notifySDKServer(payOrder);

                // An order is deleted only after a confirmed success; a failed order stays in the
                // table and is sent again on the next pass.
                if (succeeded) {

                    /**如果当前支付订单已经通知到RN服务器，则把数据库中的该订单移除*/
                    mDBHelper.deletePayOrder(payOrder);
                } else {

                    needAgain = true;
                }
            }

            if (needAgain) {

                //should not retry immediately, should sleep a while
                SystemClock.sleep(60 * 1000);
            }

        } while (needAgain);

        isWorking = false;
    }

    public void work() {

        if (isWorking) {
            Logger.d("PayOrderNotifyHandler is working");

            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                working();
            }
        }).start();
    }

    /**
     * 通知服务器该订单已经付费
     */
    private boolean notifySDKServer(PayOrder payOrder) {

        // Succeeds only when the response is successful and ResponseChecker finds no error. Unlike
        // event uploads, every error code counts as a failure, so the order is retried.
        boolean succeeded = false;

        /**通知服务器接口*/
        NotifyOrderRequestData requestData = new NotifyOrderRequestData(mCtx, payOrder);
        NetworkResponse response = NetworkUtil.doRequest(requestData);

        if (response.isSuccess()) {
            NotifyOrderResponseData responseData = new NotifyOrderResponseData(response.getResponse());
            com.rn.sdk.entity.Error error = ResponseChecker.check(responseData);

            if (error == null) {
                succeeded = true;

            } else {
                succeeded = false;
            }
        }

        return succeeded;
    }
}
