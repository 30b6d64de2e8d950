/*
 * Runs a QQ or WeChat third-party login inside a short-lived activity. The static doQQLogin and
 * doWXLogin store the caller's RNCallback in a weak reference, then start this activity with the
 * login type as an extra. The first onResume calls the matching SDK. QQ results arrive through
 * qqIUiListener, fed by onActivityResult; WeChat results arrive from RNSDKWXEntryActivity through
 * wxLoginCallback. Each outcome ends in callbackLoginSucceeded, callbackLoginCancelled or
 * callbackLoginFailed, which finish the activity and then notify the stored callback.
 */
package com.rn.sdk.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rn.sdk.RNCallback;
import com.rn.sdk.RNCode;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.MetadataUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 第三方登录接口入口
 */
public class RnTpLoginActivity extends Activity {

	/**
	 * Intent extra key and its two values; doLogin compares the values case-insensitively.
	 */
	public static final String LOGIN_TYPE = "logintype";
	public static final String LOGIN_TYPE_QQ = "qq";
	public static final String LOGIN_TYPE_WX = "wx";

	private volatile String currentLoginType = null;

	/**
	 * Ensures login starts once, so the onResume that follows returning from QQ or WeChat does not
	 * start it again.
	 */
	public volatile boolean isExecuted = false;

	//QQ登录相关...{{
	private Tencent mTencent;
	//}}

	//WX登录相关...{{
	// 微信api接口
	private IWXAPI wxApi;
	//}}

	//QQ登录回调接口
	private IUiListener qqIUiListener = new IUiListener() {

		@Override
		public void onComplete(final Object response) {
			// A null result is reported as failure -500.
			if (response == null) {
				handleQQLoginFailed(-500, "未知错误");
				return;
			}
			try {
				JSONObject jsonObject = null;

				// A response that is not a JSONObject throws ClassCastException here, which is
				// caught below and reported as -500.
				jsonObject = (JSONObject) response;
				handleQQLoginJsonData(jsonObject);

			} catch (Exception e) {
				e.printStackTrace();
				handleQQLoginFailed(-500, "未知异常");
			}
		}

		@Override
		public void onError(UiError e) {
			// The SDK's own error code and message are passed on to the failure handler.
			int errCode = e.errorCode;
			String errMsg = e.errorMessage;
			//执行登录失败回调
			handleQQLoginFailed(errCode, errMsg);
		}

		@Override
		public void onCancel() {
			handleQQLoginCancelled();
		}
	};

	private String QQ_APP_ID = "";
	private String WX_APP_ID = "";// 微信分配的APpid

	//第三方登录回调
	public static WeakReference<RNCallback> LoginCallbackWeakRef;

	public static void setLoginCallback(RNCallback cb) {
		// Replaces any earlier callback, so only the latest login request gets the result.
		unsetLoginCallback();
		LoginCallbackWeakRef = new WeakReference<RNCallback>(cb);
	}

	public static RNCallback getLoginCallback() {
		if (LoginCallbackWeakRef != null) {
			return LoginCallbackWeakRef.get();
		}
		return null;
	}

	public static void unsetLoginCallback() {
		if (LoginCallbackWeakRef != null) {
			LoginCallbackWeakRef.clear();
			LoginCallbackWeakRef = null;
		}
	}

	/**
	 * 执行QQ登陆
	 */
	public static void doQQLogin(Context context, RNCallback cb) {
		Logger.d("RnTpLoginActivity doQQLogin() called");
		setLoginCallback(cb);
		Intent intent = new Intent(context, RnTpLoginActivity.class);
		intent.putExtra(LOGIN_TYPE, LOGIN_TYPE_QQ);
		// NEW_TASK is required when the context passed in is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 执行微信登陆
	 */
	public static void doWXLogin(Context context, RNCallback cb) {
		Logger.d("RnTpLoginActivity doWXLogin() called");
		setLoginCallback(cb);
		Intent intent = new Intent(context, RnTpLoginActivity.class);
		intent.putExtra(LOGIN_TYPE, LOGIN_TYPE_WX);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Logger.d("RnTpLoginActivity onCreate() called");
		Intent startIntent = getIntent();
		if (startIntent == null) {
			this.finish();
			return;
		}
		currentLoginType = startIntent.getStringExtra(LOGIN_TYPE);
		// A missing or empty type finishes at once; doLogin also finishes for any type other than
		// qq or wx.
		if (currentLoginType == null || "".equals(currentLoginType)) {
			this.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isExecuted) {
			isExecuted = true;
			doLogin();
		}
	}

	private void doLogin() {
		if (LOGIN_TYPE_QQ.equalsIgnoreCase(currentLoginType)) {
			// qq login
			initQQLogin();
			qqLogin();
		} else if (LOGIN_TYPE_WX.equalsIgnoreCase(currentLoginType)) {
			// wx login
			initWXLogin();
			wxLogin();
		} else {
			this.finish();
		}
	}

	private void initQQLogin() {
		QQ_APP_ID = MetadataUtil.getQQAppId(getBaseContext());
		mTencent = Tencent.createInstance(QQ_APP_ID,getApplicationContext());
	}

	private void qqLogin() {
		// Logs out any existing QQ session before starting a new login.
		qqLogout();
		if (mTencent != null) {
			mTencent.login(this, "all", qqIUiListener);
		}
	}

	private void qqLogout() {
		if (mTencent != null) {
			mTencent.logout(this);
		}
	}

	//qq登录 成功
	private void handleQQLoginJsonData(JSONObject jsonObject) {
		Logger.d("qq login successfully,response json data => " + jsonObject);
		callbackLoginSucceeded(jsonObject);
	}

	//qq取消登录
	private void handleQQLoginCancelled() {
		Logger.e("qq login cancelled");
		callbackLoginCancelled();
	}

	//qq登录失败
	private void handleQQLoginFailed(int errcode, String errMsg) {
		Logger.e("qq login failed,[ errcode = " + errcode + " , errmsg = " + errMsg + "]");
		callbackLoginFailed(errcode, errMsg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("RnTpLoginActivity onActivityResult(...) called");
		if (mTencent != null) {
			// The QQ SDK returns its login result through the activity result; forwarding it to
			// qqIUiListener fires onComplete, onError or onCancel.
			Tencent.onActivityResultData(requestCode, resultCode, data, qqIUiListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initWXLogin() {
		WX_APP_ID = MetadataUtil.getWXAppId(getBaseContext());
		// The app id comes from the manifest metadata and is registered with the WeChat API before
		// any request is sent.
		wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
		wxApi.registerApp(WX_APP_ID);
	}

	private void wxLogin() {
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "rn_sdk";
		if (wxApi != null) {
			// The callback is registered before the install check and sendReq, so
			// RNSDKWXEntryActivity can route the WeChat response back here.
			RNSDKWXEntryActivity.setWxLoginCallback(wxLoginCallback);
			// Without WeChat installed, login fails with WECHAT_NOT_INSTALLED and no request is
			// sent.
			if (!wxApi.isWXAppInstalled()) {
				handleWxLoginFailed(RNCode.WECHAT_NOT_INSTALLED, "无法微信登录,请下载安装微信app后再尝试");
				return;
			}
			wxApi.sendReq(req);
		}
	}

	private void handleWxLoginAuthCode(String authCode) {
		Logger.d("wx login successfully, authCode = " + authCode);
		callbackLoginSucceeded(authCode);
	}

	private void handleWxLoginCancelled() {
		Logger.e("wx login cancelled");
		callbackLoginCancelled();
	}

	private void handleWxLoginFailed(int errcode, String errMsg) {
		Logger.e("wx login failed,[ errcode = " + errcode + " , errmsg = " + errMsg + "]");
		callbackLoginFailed(errcode, errMsg);
	}

	RNCallback wxLoginCallback = new RNCallback() {
		@Override
		public void onCompleted(int code, String msg, Object data) {
			// OK without data falls through to the failure branch; on success, data's toString is
			// passed on as the auth code.
			if (code == RNCode.OK && data != null) {
				//授权成功
				handleWxLoginAuthCode(data.toString());
			} else if (code == RNCode.CANCEL) {
				//取消
				handleWxLoginCancelled();
			} else {
				//授权失败
				handleWxLoginFailed(code, msg);
			}
		}
	};

	public RNSDKWXEntryActivity nothingAct;

	public void callbackLoginSucceeded(Object responseData) {
		// The activity is finished before the callback runs, so the caller is notified after
		// finish has been requested.
		this.finish();
		if (getLoginCallback() != null) {
			getLoginCallback().onCompleted(RNCode.OK, "success", responseData);
		}
	}

	public void callbackLoginCancelled() {
		this.finish();
		if (getLoginCallback() != null) {
			getLoginCallback().onCompleted(RNCode.CANCEL, "cancelled", null);
		}
	}

	public void callbackLoginFailed(int errcode, String errmsg) {
		this.finish();
		if (getLoginCallback() != null) {
			// Always reports code -2 with the message; errcode is only logged by the handlers.
			getLoginCallback().onCompleted(-2, errmsg, null);
		}
	}

}
