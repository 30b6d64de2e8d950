/*
 * Runs one network request described by a RequestData and turns the outcome into a
 * GeneralResponseData, either on the calling thread through execute or in the background through
 * executeWithCallback. The background path creates a Handler on the calling thread and runs
 * execute on a new thread. It then passes the result to handleResponseData, which posts the
 * RNCallback through that Handler so it runs on the caller's looper thread. The callback and
 * handler fields are written on the caller's thread and read on the worker thread.
 */
package com.rn.sdk.execute;

import android.os.Handler;
import android.text.TextUtils;

import com.rn.sdk.Constants;
import com.rn.sdk.RNCallback;
import com.rn.sdk.RNCode;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.RequestData;
import com.rn.sdk.entity.response.GeneralResponseData;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.NetworkUtil;

/**
 * 执行网络请求任务
 */
public class NetworkRequestTaskExecutor {

    /**
     * 回调任务的委托
     */
    private volatile RNCallback mCallback;

    /**
     * 请求参数
     */
    private volatile RequestData requestData;

    /**
     * 回调任务必须执行在Android的主线程，所以需要创建一个基于主线程的Handler
     */
    private volatile Handler handler = null;

    /**
     * Body of the worker thread started by executeWithCallback: the request and the choice between
     * success and failure happen here, and only the final onCompleted call is posted back.
     */
    private Runnable executeRunnable = new Runnable() {
        @Override
        public void run() {
            //执行请求操作
            GeneralResponseData response = execute();
            //请求动作执行完成后，调用回调任务
            handleResponseData(response);
        }
    };

    public NetworkRequestTaskExecutor(RequestData requestData) {
        this.requestData = requestData;
    }


    /**
     * Blocks on the network, so call it off the main thread or use executeWithCallback. A null
     * response maps to code -404, and an unsuccessful or empty body maps to -505. Otherwise the
     * body text is passed to GeneralResponseData to build the result.
     */
    public GeneralResponseData execute() {

        NetworkResponse response = NetworkUtil.doRequest(requestData);

        if (response == null) {
            return new GeneralResponseData(-404, "网络异常,请稍后重试");

        } else if ((!response.isSuccess()) || TextUtils.isEmpty(response.getResponse())) {

            return new GeneralResponseData(-505, "服务器错误");

        } else {

            GeneralResponseData responseData = new GeneralResponseData(response.getResponse());
            return responseData;
        }
    }

    public void executeWithCallback(RNCallback callbackNew) {

        Logger.d("NetworkRequestTaskExecutor.executeWithCallback called");

        if (callbackNew == null) {
            Logger.e("callback cannot be set null");

            return;
        }

        this.mCallback = callbackNew;

        try {

            Logger.d("handler is created in the thread = " + Thread.currentThread().getId());

            // A Handler built with no arguments binds to the current thread's Looper and throws if
            // that thread has none. That lands in the catch below, which abandons the request
            // without calling the callback.
            handler = new Handler();

        } catch (Exception exception) {

            exception.printStackTrace();

            Logger.e("failed to create the handle, err => " + exception.getLocalizedMessage());

            Logger.e("the handle must be created in the main(ui) thread");

            handler = null;

            return;
        }

        if (handler == null) {
            return;
        }

        // Started only after handler is set, so the callbacks posted later always have a target.
        Thread thread = new Thread(executeRunnable);
        thread.start();
    }


    /**
     * A result whose code equals Constants.RESPONSE_CONTENT_SUCCESS is reported with RNCode.OK and
     * the data. Any other code is forwarded with its message and a null data argument.
     */
    private void handleResponseData(GeneralResponseData responseData) {

        if (responseData.code == Constants.RESPONSE_CONTENT_SUCCESS) {

            callbackSucceeded(responseData);
        } else {

            callbackFailed(responseData.code, responseData.msg);
        }
    }

    private void callbackFailed(final int errCode, final String errMsg) {

        if (handler != null) {

            // Posting moves the call onto the handler's looper thread, so onCompleted never runs
            // on the worker thread.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    //整个请求流程已经结束
                    if (mCallback != null) {
                        mCallback.onCompleted(errCode, errMsg, null);
                    }
                }
            });
        }
    }

    /**
     * 请求操作完成后回调
     */
    private void callbackSucceeded(final GeneralResponseData rstResponseData) {

        if (handler != null) {

            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onCompleted(RNCode.OK, "success", rstResponseData);
                    }
                }
            });
        }
    }
}
