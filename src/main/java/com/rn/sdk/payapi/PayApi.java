/*
 * A process-wide singleton that starts a payment through Alipay or WeChat, chosen by channel name,
 * and reports the outcome through one ResultCallback. Alipay runs synchronously on a worker
 * thread, and its result is posted back to the activity's UI thread. WeChat parses JSON
 * parameters, saves the app id to shared preferences, registers with the WeChat SDK and sends a
 * PayReq. That result arrives later in RNSDKWXPayEntryActivity, which calls the public callbackOn
 * methods. Call init before pay, and set the callback after init, because init clears it.
 */
package com.rn.sdk.payapi;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.SharedPreferenceUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONObject;

public class PayApi {

    /**
     * Created on first use by getInstance.
     */
    private static PayApi SINGLETON = null;

    /**
     * The WeChat fields below keep the last parsed payment parameters. They start as empty
     * strings, and they keep their previous values when a new parameter string is empty or fails
     * to parse.
     */
    private volatile IWXAPI wxApi;
    private volatile String wxAppId = "";
    private volatile String wxPartnerId = "";
    private volatile String wxPrepayId = "";
    private volatile String wxPackageValue = "";
    private volatile String wxNonceStr = "";
    private volatile String wxTimestamp = "";
    private volatile String wxSign = "";
    private PayReq payRequest;

    private Activity mAct;
    private ResultCallback mCallback;

    /**
     * Double-checked creation under the class lock, so concurrent first callers share one
     * instance.
     */
    public static PayApi getInstance() {
        if (SINGLETON == null) {
            synchronized (PayApi.class) {
                if (SINGLETON == null) {
                    SINGLETON = new PayApi();
                }
            }
        }

        return SINGLETON;
    }

    private PayApi() {

    }


    /**
     * Stores the activity that both payment paths use, and drops any earlier callback.
     */
    public void init(Activity activity) {
        mAct = activity;
        mCallback = null;
    }

    public void setResultCallback(ResultCallback callback) {
        mCallback = callback;
    }


    /**
     * A channel other than "alipay" or "wechat" does nothing and fires no callback.
     */
    public void pay(String channel, String payInfo) {
        Logger.d("PayApi pay() called, channel = " + channel);
        if ("alipay".equals(channel)) {
            payWithAli(payInfo);
        } else if ("wechat".equals(channel)) {
            payWithWeChat(payInfo);
        }
    }

    public void payWithWeChat(String payInfo) {
        Logger.d("PayApi.payWithWeChat() called");
        parseWxPayParams(payInfo);
        initWxPaySdk();
        doWxPay();

    }

    private void parseWxPayParams(String wxPayParams) {
        Logger.e("parseWxPayParams called => " + wxPayParams);
        // Null or "" input skips parsing, and the previous values stay in place.
        if (wxPayParams != null && !"".equalsIgnoreCase(wxPayParams)) {
            try {
                JSONObject json = new JSONObject(wxPayParams);
                // optString returns "" for a missing key. The app id is saved before the remaining
                // fields so the entry activity can read it. If parsing fails, only fields already
                // assigned are updated.
                wxAppId = json.optString("appid");
                SharedPreferenceUtil.saveWxAppId(mAct.getBaseContext(), wxAppId);
                wxPartnerId = json.optString("partnerid");
                wxPrepayId = json.optString("prepayid");
                wxPackageValue = json.optString("package");
                wxNonceStr = json.optString("noncestr");
                wxTimestamp = json.optString("timestamp");
                wxSign = json.optString("sign");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initWxPaySdk() {
        Logger.e("initWxPaySdk called");
        // A fresh IWXAPI is created and registered with the parsed app id on every WeChat payment.
        wxApi = WXAPIFactory.createWXAPI(mAct, null);
        wxApi.registerApp(wxAppId);
    }

    private void doWxPay() {
        Logger.e("doWxPay called =======>");
        // When WeChat is not installed, no request is sent and the error callback fires
        // immediately with a message telling the user to install it.
        if (wxApi.isWXAppInstalled()) {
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
        } else {
            Logger.e("客户端未按照微信APP,无法完成支付");
            callbackOnError("无法微信支付,请下载安装微信app后再尝试");
        }
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread instead of the caller's.
     */
    public void payWithAli(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mAct);

                Map<String, String> payResultMap = alipay.payV2(payInfo, true);
                final PayResult payResult = new PayResult(payResultMap);
                // Hands the result back to the UI thread, so ResultCallback methods run there.
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleAliPayReseult(payResult);
                    }
                });
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Status "9000" maps to success and "6001" to cancel. Any other status produces an error text
     * built as "ali_" + status + "_" + info; for example, status "1" with info "x" gives
     * "ali_1_x".
     */
    private void handleAliPayReseult(PayResult payResult) {
        String resultStatus = payResult.getResultStatus();
        String resultInfo = payResult.getResult();

        Logger.d("PayApi handleAliPayReseult() called, resultStatus = " + resultStatus + ", resultInfo = " + resultInfo);


        if (TextUtils.equals(resultStatus, "9000")) {
            callbackOnSuccess();
        } else if (TextUtils.equals(resultStatus, "6001")) {
            callbackOnCancel();
        } else {
            callbackOnError("ali_" + resultStatus + "_" + resultInfo);
        }
    }

    /**
     * Public so RNSDKWXPayEntryActivity can report WeChat results. These callbacks do nothing when
     * no callback is set.
     */
    public void callbackOnSuccess() {

        Logger.d("PayApi callbackOnSuccess() called, tid = " + Thread.currentThread().getId());

        if (mCallback != null) {
            mCallback.onSuccess();
        }
    }

    public void callbackOnCancel() {

        Logger.d("PayApi callbackOnCancel() called, tid = " + Thread.currentThread().getId());

        if (mCallback != null) {
            mCallback.onCancel();
        }
    }

    public void callbackOnError(String errorMsg) {
        Logger.d("PayApi callbackOnError() called, tid = " + Thread.currentThread().getId());

        Logger.e("errMsg = " + errorMsg);

        if (mCallback != null) {
            mCallback.onError(errorMsg);
        }
    }


    /**
     * Each payment reaches at most one of these methods through the paths shown.
     */
    public interface ResultCallback {
        void onSuccess();

        void onCancel();

        void onError(String errorMsg);
    }
}
