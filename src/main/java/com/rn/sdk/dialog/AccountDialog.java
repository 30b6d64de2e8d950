/*
 * Runs the account flow inside one fullscreen, non-cancelable dialog. startTheLoginProcess either
 * logs in silently with a saved token or shows the guest login page. The display methods swap in
 * the guest, phone input, phone login, registration, binding, password-change, third-party and
 * switch pages, and each page is built once and handed this dialog. Pages end the flow through
 * callbackSuccess, callbackCancel, callbackLogout or callbackShowGM, which pass a result code to
 * the RNCallback given at construction. The OP mode, set through setOP before the flow ends,
 * decides whether a success is saved as a login and how a customer-service request is handled.
 */
package com.rn.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;

import com.rn.sdk.RNCallback;
import com.rn.sdk.RNCode;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.model.RnCustomerServiceActivity;
import com.rn.sdk.model.changepwd.ChangePwdCodeView;
import com.rn.sdk.model.changepwd.ChangePwdPwdView;
import com.rn.sdk.model.changepwd.ChangePwdSuccessView;
import com.rn.sdk.model.guestlogin.GuestLoginView;
import com.rn.sdk.model.phonebound.PhoneBoundView;
import com.rn.sdk.model.phoneinput.PhoneInputView;
import com.rn.sdk.model.phonelogin.PhoneLoginView;
import com.rn.sdk.model.phonereg.PhoneRegView;
import com.rn.sdk.model.switchlogin.SwitchLoginView;
import com.rn.sdk.model.tokenlogin.TokenLoginView;
import com.rn.sdk.model.tplogin.TpLoginView;
import com.rn.sdk.util.CurrentLoginUserUtil;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.LoginSuccessInfoUtil;

public class AccountDialog extends Dialog{

    public static final String OP_LOGIN = "login";
    public static final String OP_SWITCH = "switch";
    public static final String OP_BOUND = "bound";
    /**
     * Flow mode, compared case-insensitively with OP_LOGIN, OP_SWITCH and OP_BOUND; null or any
     * other value takes the generic branches of callbackSuccess and callbackShowGM.
     */
    private volatile String OP;
    private Activity mAct;
    private RNCallback mCallback;

    private GuestLoginView mGuestLoginView;
    private PhoneInputView mPhoneInputView;
    private PhoneLoginView mPhoneLoginView;
    private PhoneRegView mPhoneRegView;
    private PhoneBoundView mPhoneBoundView;
    private SwitchLoginView mSwitchLoginView;
    private TpLoginView mTpLoginView;
    private ChangePwdCodeView changePwdCodeView;
    private ChangePwdPwdView changePwdPwdView;
    private ChangePwdSuccessView changePwdSuccessView;
    
    public void setOP(String OP) {
    	this.OP = OP;
    }

    public AccountDialog(Activity act, RNCallback callback) {
        // Uses the platform's translucent fullscreen theme. The next two calls stop the back key
        // and outside touches from closing it, so the flow ends only when a callback method or the
        // caller dismisses it.
        super(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        mAct = act;
        mCallback = callback;
    }

    /**
     * 初始化页面入口
     */
    public void startTheLoginProcess() {
        Logger.d("AccountDialog.startTheLoginProcess() called");
        // An empty or null saved token means no previous session, so the guest login page is built
        // and the dialog shown. Otherwise the dialog stays hidden while TokenLoginView tries the
        // token.
        String token = CurrentLoginUserUtil.getUser(mAct.getApplicationContext()).getToken();
        if (TextUtils.isEmpty(token)) {
            Logger.e("--- current login token is empty ---");
            displayGuestLoginView("");
            show();
        } else {
            // Hidden rather than dismissed, so tokenLoginCallback can show this same dialog again
            // if the token login fails.
            hide();
            TokenLoginView view = new TokenLoginView(mAct, token, tokenLoginCallback);
            view.initView();
            view.show();
        }
    }

    /**
     * 显示游客登录窗
     * @param source_type
     */
    public void displayGuestLoginView(String source_type) {
        // The page is created on first use and reused afterwards, and only its source type and
        // other inputs are refreshed before initView. Every display method below follows the same
        // pattern.
        if (mGuestLoginView == null) {
            mGuestLoginView = new GuestLoginView(mAct, this);
        }
        mGuestLoginView.setSourceType(source_type);
        mGuestLoginView.initView();
    }

    /**
     * 显示手机号输入窗
     */
    public void displayPhoneInputView(String source_type) {
        if (mPhoneInputView == null) {
            mPhoneInputView = new PhoneInputView(mAct, this);
        }
        mPhoneInputView.setSourceType(source_type);
        mPhoneInputView.initView();
    }
    
    /**
     * 显示第三方登录窗
     */
    public void displayTpLoginView() {
        if (mTpLoginView == null) {
            mTpLoginView = new TpLoginView(mAct, this);
        }
        mTpLoginView.initView();
    }

    /**
     * 显示手机登录窗
     * @param source_type
     * @param phone
     */
    public void displayPhoneLoginView(String source_type, String phone) {
        if (mPhoneLoginView == null) {
            mPhoneLoginView = new PhoneLoginView(mAct, this);
        }
        mPhoneLoginView.setSourceType(source_type);
        mPhoneLoginView.setPhone(phone);
        mPhoneLoginView.initView();
    }

    /**
     * 显示手机注册窗
     * @param source_type
     * @param phone
     */
    public void displayPhoneRegView(String source_type, String phone) {
        if (mPhoneRegView == null) {
            mPhoneRegView = new PhoneRegView(mAct, this);
        }
        mPhoneRegView.setSourceType(source_type);
        mPhoneRegView.setPhone(phone);
        mPhoneRegView.initView();
    }

    /**
     * 显示手机绑定窗
     * @param phone
     */
    public void displayPhoneBoundView(String phone){
    	if (mPhoneBoundView == null) {
    		mPhoneBoundView = new PhoneBoundView(mAct, this);
    	}
    	mPhoneBoundView.setPhone(phone);
    	mPhoneBoundView.initView();
    }

    /**
     * 显示修改密码验证码窗
     * @param source_type
     * @param phone
     */
    public void displayChangePwdCodeView(String source_type, String phone){
        if (changePwdCodeView == null) {
            changePwdCodeView = new ChangePwdCodeView(mAct, this);
        }
        changePwdCodeView.setSourceType(source_type);
        changePwdCodeView.setPhone(phone);
        changePwdCodeView.initView();
    }

    /**
     * 显示修改密码密码窗
     * @param source_type
     * @param phone
     * @param code
     */
    public void displayChangePwdPwdView(String source_type, String phone, String code){
        if (changePwdPwdView == null) {
            changePwdPwdView = new ChangePwdPwdView(mAct, this);
        }
        changePwdPwdView.setSourceType(source_type);
        changePwdPwdView.setPhone(phone);
        changePwdPwdView.setCode(code);
        changePwdPwdView.initView();
    }

    /**
     * 显示修改密码修改成功窗
     * @param source_type
     * @param phone
     */
    public void displayChangePwdSuccessView(String source_type, String phone){
        if (changePwdSuccessView == null) {
            changePwdSuccessView = new ChangePwdSuccessView(mAct, this);
        }
        changePwdSuccessView.setSourceType(source_type);
        changePwdSuccessView.setPhone(phone);
        changePwdSuccessView.initView();
    }
    
    /**
     * 显示切换登录窗
     */
    public void displaySwitchLoginView() {
        if (mSwitchLoginView == null) {
            mSwitchLoginView = new SwitchLoginView(mAct, this);
        }
        mSwitchLoginView.initView();
    }

    /**
     * 成功回调
     * @param data
     */
    public void callbackSuccess(Object data) {
        Logger.d("AccountDialog.callbackSuccess() called");
        // Login and switch modes both cast data to LoginResponseData and pass it to
        // LoginSuccessInfoUtil before dismissing, then report it with RNCode.OK. A data object of
        // any other type throws ClassCastException here.
        if (!TextUtils.isEmpty(OP) && OP_LOGIN.equalsIgnoreCase(OP)) {
        	LoginResponseData responseData = (LoginResponseData)data;
			LoginSuccessInfoUtil.work(mAct.getBaseContext(), responseData);
        	dismiss();
    		if (mCallback != null)mCallback.onCompleted(RNCode.OK, "success", responseData);
        } else if (!TextUtils.isEmpty(OP) && OP_SWITCH.equalsIgnoreCase(OP)) {
			LoginResponseData responseData = (LoginResponseData)data;
			LoginSuccessInfoUtil.work(mAct.getBaseContext(), responseData);
			dismiss();
			if (mCallback != null)mCallback.onCompleted(RNCode.OK, "success", responseData);
		} else {
        	// Bound mode, a null mode and any other value skip the login bookkeeping and hand data
        	// to the callback unchanged.
        	dismiss();
        	if (mCallback != null)mCallback.onCompleted(RNCode.OK, "success", data);
        }
    }

    /**
     * 取消回调
     */
    public void callbackCancel() {
        Logger.d("AccountDialog.callbackCancel() called");
        dismiss();
        if (mCallback != null)mCallback.onCompleted(RNCode.CANCEL, null, null);
    }
    
    public void callbackLogout() {
        Logger.d("AccountDialog.callbackLogout() called");
        // Removes the stored current user before dismissing and reporting RNCode.LOGOUT with no
        // message or data.
        CurrentLoginUserUtil.removeUser(mAct.getApplicationContext());
        dismiss();
        if (mCallback != null)mCallback.onCompleted(RNCode.LOGOUT, null, null);
    }

    /**
     * GM回调
     */
    public void callbackShowGM() {
        Logger.d("AccountDialog.callbackShowGM() called");
        // In bound mode the request goes back to the caller as RNCode.OPEN_GM and this dialog
        // stays open. In every other mode the customer service activity is started here instead,
        // and the dialog also stays open.
        if (!TextUtils.isEmpty(OP) && OP_BOUND.equalsIgnoreCase(OP)) {
        	if (mCallback != null)mCallback.onCompleted(RNCode.OPEN_GM, "gm", null);
        } else {
        	Intent intent = new Intent(mAct.getBaseContext(), RnCustomerServiceActivity.class);
    		intent.putExtra(RnCustomerServiceActivity.OPEN_SOURCE, RnCustomerServiceActivity.FROM_SOURCE_LOGIN);
    		// Needed because the activity is started from the base context rather than from an
    		// Activity, and Android requires a new task in that case.
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		// Held by the customer service screen until it quits.
    		RnCustomerServiceActivity.RNCallbackRef = mCallback;
    		mAct.getBaseContext().startActivity(intent);
        }
    }

    /**
     * Token登录回调
     */
    private RNCallback tokenLoginCallback = new RNCallback() {
        @Override
        public void onCompleted(int code, String msg, Object data) {
            // A successful token login goes through callbackSuccess, so OP must already be set for
            // the data to be saved as a login. Any other code falls back to the guest page and
            // shows the hidden dialog.
            if (code == RNCode.OK) {
                Logger.d("login with the token successfully");
                AccountDialog.this.callbackSuccess(data);
            } else {
            	Logger.e("failed to login with the token");
                AccountDialog.this.displayGuestLoginView("");
                AccountDialog.this.show();
            }
        }
    };
    
    @Override
	public void show() {
		// Skipped when the activity is null or finishing, because showing a dialog over a
		// finishing activity can throw. In that case the dialog simply stays hidden.
		if (mAct != null && !mAct.isFinishing()) {
			super.show();
		}
	}
    
    @Override
	public void dismiss() {
    	// Any exception from super.dismiss is printed instead of thrown, so the callback calls
    	// that follow dismiss still run.
    	try{
    		super.dismiss();
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
	}
}
