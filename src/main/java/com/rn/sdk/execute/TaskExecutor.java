/*
 * Wraps one RequestData in an AsyncTask: NetworkUtil.doRequest runs in the background, and the raw
 * NetworkResponse is handed to the Callback on the UI thread.
 */
package com.rn.sdk.execute;

import android.os.AsyncTask;

import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.RequestData;
import com.rn.sdk.util.NetworkUtil;

/**
 * 异步Http请求工具封装类
 */
public class TaskExecutor extends AsyncTask<Void, Void, NetworkResponse> {

    /**
     * 请求响应后的回调接口
     */
    public interface Callback {
        void onCompleted(NetworkResponse response);
    }

    private Callback callback;
    private RequestData requestData;

    public TaskExecutor(RequestData requestData) {
        this.requestData = requestData;
    }

    /**
     * The callback is set before starting because onPostExecute reads it; an AsyncTask instance
     * can be executed only once.
     */
    public void execute(Callback callback) {
        this.callback = callback;
        execute();
    }

    @Override
    protected NetworkResponse doInBackground(Void... params) {
        return NetworkUtil.doRequest(requestData);
    }

    @Override
    protected void onPostExecute(NetworkResponse response) {
        if (callback != null) {
            callback.onCompleted(response);
        }
    }

}
