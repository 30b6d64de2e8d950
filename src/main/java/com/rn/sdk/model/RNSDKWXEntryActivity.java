/*
 * Receives WeChat responses and passes login results to a callback registered through the static
 * methods. onCreate creates the API with the app id from metadata and hands it the launching
 * intent. onNewIntent does the same for later intents. onResp sends only type 1 responses to
 * handleWechatLoginResponse, which maps the error code to the success, cancel or failure path.
 * Each path finishes the activity and then notifies the callback, if one is still held.
 */
package com.rn.sdk.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.rn.sdk.RNCallback;
import com.rn.sdk.RNCode;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.MetadataUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

public class RNSDKWXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Static, so every instance shares it. Being weak, the callback can be collected if the caller
	 * keeps no strong reference, and the result is then dropped.
	 */
	private static WeakReference<RNCallback> LoginCallbackWeakRef;
	private volatile String WX_APP_ID = "";
	
	private IWXAPI wxApi;
	
	/**
	 * Clears any earlier callback before storing the new one, so only one is held at a time.
	 */
	public static void setWxLoginCallback(RNCallback callback) {
		unsetWxLoginCallback();
		LoginCallbackWeakRef = new WeakReference<RNCallback>(callback);
	}
	
	public static RNCallback getWxLoginCallback() {
		return LoginCallbackWeakRef != null ? LoginCallbackWeakRef.get() : null;
	}
	
	public static void unsetWxLoginCallback() {
		if (LoginCallbackWeakRef != null) {
			LoginCallbackWeakRef.clear();
			LoginCallbackWeakRef = null;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.e("RNSDKWXEntryActivity.onCreate called");
		
		WX_APP_ID = MetadataUtil.getWXAppId(getBaseContext());
		Logger.e("WX_APP_ID = " + WX_APP_ID);
		wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
		try {
			Intent intent = getIntent();
			wxApi.handleIntent(intent, this);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.e("RNSDKWXEntryActivity.onNewIntent called");
        if (wxApi == null) {
        	return;
        }
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }
	
	/**
	 * Requests coming from WeChat are ignored.
	 */
	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		Logger.e("--- RNSDKWXEntryActivity.onResp called ---");
		
		// type 1 is an authorization (login) response
		int type = resp.getType();
		int errCode = resp.errCode;
		String errStr = resp.errStr;
		Logger.e("BaseResp.type = " + type);
		Logger.e("BaseResp.errCode = " + errCode);
		Logger.e("BaseResp.errStr = " + errStr);
		// Any other type is only logged, and the activity stays open.
		if (type == 1) {
			handleWechatLoginResponse(resp);
		}
	}
	
	/**
	 * 处理微信登录的响应 
	 * */
	public void handleWechatLoginResponse(BaseResp resp) {
		resp.getType();
		int errCode = resp.errCode;
		String errStr = resp.errStr;
		
		switch (errCode) {
        case BaseResp.ErrCode.ERR_OK: // success (authentication passed)
        	String authCode = "";
        	// If resp is not a SendAuth.Resp, the cast throws and authCode stays empty, which
        	// leads to the -500 failure below.
        	try {
        		SendAuth.Resp authResp = (SendAuth.Resp) resp;
                authCode = authResp.code;
        	} catch (Exception e) {
        		e.printStackTrace();
        	} 
            if (!TextUtils.isEmpty(authCode)) {
            	callbackSucceeded(0, authCode);
            } else {
            	callbackFailed(-500, "未知错误");
            }
            break;
            
        case BaseResp.ErrCode.ERR_USER_CANCEL: // user click the cancel button
        	callbackCancelled();
            break;
            
        case BaseResp.ErrCode.ERR_AUTH_DENIED: // authentication denied
        	// callbackFailed drops the message for ERR_AUTH_DENIED, so this branch reaches the
        	// callback with an empty message.
        	callbackFailed(errCode, TextUtils.isEmpty(errStr) ? "失败,err = " + errCode : errStr);
            break;
            
        default:
        	// For example, errCode -3 with an empty errStr passes the fallback text plus -3.
        	// callbackFailed then wraps it as "[ errCode -3, errMsg = ... ]".
        	callbackFailed(errCode, TextUtils.isEmpty(errStr) ? "失败,err = " + errCode : errStr);
            break;
        }
	}
	
	/**
	 * @param code: unused
	 * @param authCode: auth-code passed to the login callback
	 * */
	public void callbackSucceeded(int code, String authCode) {
		// The activity finishes before the callback runs, and the result is still delivered
		// afterwards.
		finish();
		RNCallback callback = getWxLoginCallback();
		if (callback != null) {
			callback.onCompleted(RNCode.OK, "success", authCode);
		}
	}
	
	public void callbackCancelled() {
		finish();
		RNCallback callback = getWxLoginCallback();
		if (callback != null) {
			callback.onCompleted(RNCode.CANCEL, "cancelled", null);
		}
	}
	
	/**
	 * Always reports -2 to the callback, whatever errCode is. The WeChat code appears only inside
	 * the message, and the message stays empty for ERR_AUTH_DENIED.
	 */
	public void callbackFailed(int errCode, String errMsg) {
		finish();
		String msg = "";
		if (errCode != BaseResp.ErrCode.ERR_AUTH_DENIED) {
			msg = "[ errCode " + errCode + ", errMsg = " + errMsg + " ]";
		};
		RNCallback callback = getWxLoginCallback();
		if (callback != null) {
			callback.onCompleted(-2, msg, null);
		}
	}
}
