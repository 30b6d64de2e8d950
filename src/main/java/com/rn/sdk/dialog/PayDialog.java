/*
 * Hosts the payment pages for one RNPayData in a fullscreen, non-cancelable dialog. Once the
 * window attaches, a guest user first sees PayCheckView, while other users go straight to the
 * product query page. displayQueryItemView and displayPayItemView build a fresh page on every
 * call. The pages end the flow through callbackSuccess, callbackCancel or callbackError, which
 * report to the RNCallback and then dismiss; callbackGM only reports and leaves the dialog open.
 */
package com.rn.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.rn.sdk.RNCallback;
import com.rn.sdk.RNCode;
import com.rn.sdk.entity.PayResponseData;
import com.rn.sdk.entity.Product;
import com.rn.sdk.entity.RNPayData;
import com.rn.sdk.model.pay.PayCheckView;
import com.rn.sdk.model.pay.PayItemView;
import com.rn.sdk.model.pay.QueryItemView;
import com.rn.sdk.util.CurrentLoginUserUtil;
import com.rn.sdk.util.Logger;

public class PayDialog extends Dialog {

    private Activity mAct;
    private RNCallback mCallback;
    private volatile RNPayData mData;

    private QueryItemView mQueryItemView;
    private PayItemView mPayItemView;

    /**
     * 构造器
     * @param act
     * @param callback
     * @param data
     */
    public PayDialog(Activity act, RNCallback callback, RNPayData data) {
        super(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mAct = act;
        mCallback = callback;
        mData = data;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A guest first passes the pay gate: bind a phone and verify, or cancel.
        if (CurrentLoginUserUtil.getUser(mAct).isGuest()) {
            new PayCheckView(mAct, this).initView();
        } else {
            displayQueryItemView();
        }
    }

    /**
     * 显示查询商品详情页
     */
    public void displayQueryItemView() {
        Logger.d("PayDialog.displayQueryItemView() called");
        mQueryItemView = new QueryItemView(mAct, this, mData);
        mQueryItemView.initView();
    }

    /**
     * 显示付费详情页
     */
    public void displayPayItemView(Product product) {
        Logger.d("PayDialog.displayPayItemView() called");
        mPayItemView = new PayItemView(mAct, this, product, mData);
        mPayItemView.initView();
    }

    /**
     * 成功回调
     * @param data
     */
    public void callbackSuccess(PayResponseData data) {
        Logger.d("PayDialog.callbackSuccess() called");
        // The callback runs before the dismiss, and it fires even when the dialog is not showing.
        if (mCallback != null) mCallback.onCompleted(RNCode.OK, "success", data);
        if (isShowing()) {
        	dismiss();
        }
    }

    /**
     * 取消回调
     */
    public void callbackCancel() {
        Logger.d("PayDialog.callbackCancel() called");
        if (mCallback != null) mCallback.onCompleted(RNCode.CANCEL, "cancelled", null);
        if (isShowing()) {
        	dismiss();
        }
    }

    /**
     * 错误回调
     * @param error
     */
    public void callbackError(com.rn.sdk.entity.Error error) {
        Logger.d("PayDialog.callbackError() called, error : " + error);
        // The error's code and message become the result code and message, and no data is passed.
        if (mCallback != null) mCallback.onCompleted(error.getCode(), error.getMsg(), null);
        if (isShowing()) {
        	dismiss();
        }
    }

    /**
     * 出现GM链接回调
     */
    public void callbackGM() {
        Logger.d("PayDialog.callbackGM() called");
        if (mCallback != null) mCallback.onCompleted(RNCode.OPEN_GM, "gm", null);
    }

    @Override
	public void show() {
		try {
			// Skips the show when the activity is finishing and swallows any exception from
			// super.show. A failed show therefore leaves the dialog hidden without reaching the
			// caller.
			if (mAct != null && !mAct.isFinishing()) {
				super.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    @Override
   	public void dismiss() {
    	try{
    		super.dismiss();
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
   	}
}
