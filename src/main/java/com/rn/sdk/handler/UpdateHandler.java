/*
 * Asks the server for update information and reports the outcome through an RNCallback. handle
 * wraps the context in an UpdateRequestData and runs it on a TaskExecutor. On completion, a failed
 * request passes the response error's code and message. A response rejected by ResponseChecker
 * passes that error. Otherwise the callback gets RNCode.OK, an empty message and the update URL.
 * Both error paths pass null as the data.
 */
package com.rn.sdk.handler;

import android.content.Context;

import com.rn.sdk.RNCallback;
import com.rn.sdk.RNCode;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.UpdateRequestData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.entity.response.UpdateResponseData;
import com.rn.sdk.execute.TaskExecutor;

public class UpdateHandler {
	
	public void handle(Context context, final RNCallback callback) {
		UpdateRequestData requestData = new UpdateRequestData(context);
		TaskExecutor taskExecutor = new TaskExecutor(requestData);
		taskExecutor.execute(new TaskExecutor.Callback() {
			@Override
			public void onCompleted(NetworkResponse response) {
				com.rn.sdk.entity.Error errorResult = null;
				if (!response.isSuccess()) {
					errorResult = response.getError();
					callback.onCompleted(errorResult.getCode(), errorResult.getMsg(), null);
				} else {
					UpdateResponseData responseData = new UpdateResponseData(response.getResponse());
					// Check Response Data
					errorResult = ResponseChecker.check(responseData);
					if (errorResult != null) {
						callback.onCompleted(errorResult.getCode(), errorResult.getMsg(), null);
						// Returning here keeps the success callback from also firing.
						return;
					}
					String url = responseData.getUrl();
					callback.onCompleted(RNCode.OK, "", url);
				}
			}
		});
	}

}
