/*
 * Result of a network call holding either a response body or an Error, built only through the
 * static factories. Success is judged by a non-empty body. A success response built from an empty
 * string therefore reports failure with a null error.
 */
package com.rn.sdk.entity;

import android.text.TextUtils;
import com.rn.sdk.Constants;

public class NetworkResponse {

	/**
	 * Each constructor sets only one of these two fields; the other stays null.
	 */
	public volatile String response = null;
	public volatile Error error = null;
	
	private NetworkResponse(String response) {
		this.response = response;
	}
	
	private NetworkResponse(Error error) {
		this.error = error;
	}
	
	public static NetworkResponse initSuccessResponse(String response) {
		return new NetworkResponse(response);
	}
	
	public static NetworkResponse initHttpResponseCodeError(int responseCode) {
		return new NetworkResponse(new Error(Constants.NETWORK_HTTP_RESPOSNE_CODE_ERROR, 
				"http response code : " + responseCode));
	}
	
	public static NetworkResponse initException(String errMsg) {
		return new NetworkResponse(new Error(Constants.NETWORK_EXCEPTION, errMsg));
	}
	
	public static NetworkResponse initNullResponse() {
		return new NetworkResponse(new Error(Constants.NETWORK_RESPONSE_NULL, "network null response"));
	}
	
	public boolean isSuccess() {
		return !TextUtils.isEmpty(response);
	}
	
	public String getResponse() {
		return response;
	}
	
	public Error getError() {
		return error;
	}
}
