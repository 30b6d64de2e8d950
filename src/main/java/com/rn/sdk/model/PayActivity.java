/*
 * Starts a WeChat payment from parameters passed in its intent. onCreate reads the payment type,
 * and only "wechat" (any case) goes on. For that type, the JSON params are parsed into the wx
 * fields, the API is created and registered with the parsed app id, and a PayReq built from the
 * fields is sent. Within this class, results reach the static CALLBACK only as -1: for another
 * type, missing params, or a back press. Each of those also finishes the activity.
 */
package com.rn.sdk.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rn.sdk.util.Logger;
import com.rn.sdk.util.SharedPreferenceUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class PayActivity extends Activity {
	
	/**
	 * Read once per result in callback(). If it is null, the code is dropped but the activity
	 * still finishes.
	 */
	public static PayCallback CALLBACK;
	
	public static final String PAYMENT_TYPE = "paymenttype";
	public static final String PAYMENT_PARAMS = "params";
	
	private String currentPaymentType;
	private volatile String payParams;
	
	private volatile String wxAppId = "";
	private volatile String wxPartnerId = "";
	private volatile String wxPrepayId = "";
	private volatile String wxPackageValue = "";
	private volatile String wxNonceStr = "";
	private volatile String wxTimestamp = "";
	private volatile String wxSign = "";
	private PayReq payRequest;
	private volatile IWXAPI wxApi;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("PayActivity onCreate() called");
		
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}
		currentPaymentType = intent.getStringExtra(PAYMENT_TYPE);
		// A missing or empty type finishes quietly, without calling the callback.
		if (currentPaymentType == null || "".equals(currentPaymentType)) {
			finish();
			return;
		}
		if (currentPaymentType.equalsIgnoreCase("wechat")) {
			payParams = intent.getStringExtra(PAYMENT_PARAMS);
			parseWxPayParams(payParams);
			// parseWxPayParams may already have called callback(-1), which finishes the activity.
			// This check then stops the SDK setup and the pay request from running.
			if (!isFinishing()) {
				initWxPaySdk();
				doWxPay();
			}
		} else {
			callback(-1);
		}
	}
	
	private void parseWxPayParams(String payParams) {
		Logger.e("parseWxPayParams called => " + payParams);
		if (payParams == null || "".equalsIgnoreCase(payParams)) {
			callback(-1);
			return;
		}
		// If the JSON cannot be parsed, the exception is only printed and the fields keep their
		// empty-string defaults. optString also gives an empty string for any absent key.
		try {
			JSONObject json = new JSONObject(payParams);
			wxAppId = json.optString("appid");
			// The app id is saved as soon as it is read, before the remaining fields are
			// extracted.
			SharedPreferenceUtil.saveWxAppId(getBaseContext(), wxAppId);
			wxPartnerId = json.optString("partnerid");
			wxPrepayId = json.optString("prepayid");
			wxPackageValue = json.optString("package");
			wxNonceStr = json.optString("noncestr");
			wxTimestamp = json.optString("timestamp");
			wxSign = json.optString("sign");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initWxPaySdk() {
		Logger.e("initWxPaySdk called");
		// The API is created without an app id and then registered with the one parsed from the
		// params. This needs parseWxPayParams to have run first.
		wxApi = WXAPIFactory.createWXAPI(this, null);
		wxApi.registerApp(wxAppId);
	}
	
	/**
	 * Copies the parsed fields into a PayReq field by field; the JSON key "package" feeds
	 * packageValue and "timestamp" feeds timeStamp. It then sends the request through the
	 * registered API.
	 */
	private void doWxPay() {
		Logger.e("doWxPay called =======>");
		payRequest = new PayReq();
		payRequest.appId = wxAppId;
		Logger.e("payRequest.appId = " + payRequest.appId);
		payRequest.partnerId = wxPartnerId;
		Logger.e("payRequest.partnerId = " + payRequest.partnerId);
		payRequest.prepayId = wxPrepayId;
		Logger.e("payRequest.prepayId = " + payRequest.prepayId);
		payRequest.packageValue = wxPackageValue;
		Logger.e("payRequest.packageValue = " + payRequest.packageValue);
		payRequest.nonceStr = wxNonceStr;
		Logger.e("payRequest.nonceStr = " + payRequest.nonceStr);
		payRequest.timeStamp = wxTimestamp;
		Logger.e("payRequest.timeStamp = " + payRequest.timeStamp);
		payRequest.sign = wxSign;
		Logger.e("payRequest.sign = " + payRequest.sign);
		wxApi.sendReq(payRequest);
	}
	
	/**
	 * Copies CALLBACK into a local first, so the null check and the call use the same object even
	 * if the static changes in between.
	 */
	private void callback(int code) {
		Logger.d("PayActivity callback() called, code = " + code);
		PayCallback payCallback = CALLBACK;
		if (payCallback != null)  {
			payCallback.onCompleted(code);
		}
		finish();
	}
	
	@Override
	public void onBackPressed() {
		callback(-1);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Logger.d("PayActivity onStart() called");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Logger.d("PayActivity onStop() called");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Logger.d("PayActivity onPause() called");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.d("PayActivity onDestroy() called");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Receives the payment result code; -1 on failure or cancellation.
	 * */
	public interface PayCallback {
		public void onCompleted(int code);
	}
	
}
