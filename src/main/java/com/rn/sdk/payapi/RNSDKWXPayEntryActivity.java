/*
 * The activity the WeChat SDK opens to deliver a payment result. It reads the app id that PayApi
 * saved, creates an IWXAPI with it, and passes the launching intent to the SDK, which calls
 * onResp. onResp handles only pay responses: it maps the error code to success, cancel or failure,
 * closes the activity, and forwards the outcome to PayApi's callbacks.
 */
package com.rn.sdk.payapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rn.sdk.util.Logger;
import com.rn.sdk.util.SharedPreferenceUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class RNSDKWXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private volatile String WX_APP_ID = "";
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.e("RNSDKWXPayEntryActivity.onCreate called");

        // Depends on PayApi.parseWxPayParams having saved the app id earlier in the payment flow.
        WX_APP_ID = SharedPreferenceUtil.getWxAppId(getBaseContext());

        Logger.e("WX_APP_ID = " + WX_APP_ID);

        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.e("RNSDKWXPayEntryActivity.onNewIntent called");

        // wxApi is set in onCreate; if it is null, the new intent is ignored.
        if (wxApi == null) {
            return;
        }
        // Replaces the stored intent so getIntent() returns the newest one.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger.e("RNSDKWXPayEntryActivity.onResp called");

        int type = baseResp.getType();
        int errCode = baseResp.errCode;
        String errStr = baseResp.errStr;

        Logger.e("BaseResp.type = " + type);
        Logger.e("BaseResp.errCode = " + errCode);

        if (errStr != null) {
            Logger.e("BaseResp.errStr = " + errStr);
        }

        //微信支付的回调
        if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (errCode == 0) {   //errCode=0成功
                callbackSucceeded(0, "success");

            } else if (errCode == -2) { //-2用户取消
                callbackCancelled();

            } else {
                // A null or empty error text is replaced; for example, errCode -1 gives "pay
                // failed,err = -1".
                if (errStr == null || "".equals(errStr)) {
                    errStr = "pay failed,err = " + errCode;
                }
                callbackFailed(errCode, errStr);
            }
        }
    }

    public void callbackSucceeded(int code, String message) {

        // The activity closes before the app callback runs.
        finish();
        PayApi.getInstance().callbackOnSuccess();
    }

    public void callbackCancelled() {

        finish();
        PayApi.getInstance().callbackOnCancel();
    }

    public void callbackFailed(int code, String message) {
        finish();
        // For example, code -1 with message "x" gives "[ errCode = -1, errMsg = x]".
        String errorMsg = "[ errCode = " + code + ", errMsg = " + message + "]";
        PayApi.getInstance().callbackOnError(errorMsg);

    }

}
