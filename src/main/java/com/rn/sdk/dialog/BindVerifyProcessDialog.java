/*
 * Chains an optional phone-binding step and an optional real-name verification step, chosen by
 * op_type. Binding runs in an AccountDialog set to bound mode and verification runs in a
 * VerifyIdInfoDialog. Each step's callback saves the new user details before reporting to the
 * callback given to executeWithCallback. With OP_TYPE_BIND_AND_VERIFY, a successful bind starts
 * verification, so the caller hears only the last step's outcome.
 */
package com.rn.sdk.dialog;

import android.app.Activity;
import android.text.TextUtils;

import com.rn.sdk.RNCallback;
import com.rn.sdk.RNCode;
import com.rn.sdk.entity.User;
import com.rn.sdk.entity.response.BoundResponseData;
import com.rn.sdk.util.CurrentLoginUserUtil;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.UserInfoUtil;

/**
 * 绑定手机及实名认证流程：可先绑定，然后实名认证
 */
public class BindVerifyProcessDialog {
	
	public static final int OP_TYPE_BIND = 100;
    public static final int OP_TYPE_VERIFY = 200;
	public static final int OP_TYPE_BIND_AND_VERIFY = 300;

	private Activity activity;
	private volatile int op_type;

	private AccountDialog bindDialog;
	private VerifyIdInfoDialog verify_dialog;
	
	private volatile RNCallback resultCallback;
	
	public BindVerifyProcessDialog(final Activity act, final int op_type) {
		activity = act;
		this.op_type = op_type;
	}
	
	 /**
     * 执行
     * @param callback
     */
    public void executeWithCallback(final RNCallback callback) {
    	// Stored before dispatch so that the -5 failure below, which is reported at once, reaches
    	// the caller too.
    	resultCallback = callback;
    	// OP_TYPE_VERIFY, OP_TYPE_BIND and OP_TYPE_BIND_AND_VERIFY start a flow. Any other value
    	// reports -5.
    	if (op_type == OP_TYPE_VERIFY) {
    		verify();
    	} else if (op_type == OP_TYPE_BIND_AND_VERIFY || op_type == OP_TYPE_BIND) {
    		bind();
    	} else {
    		callbackFailed(-5, "unknown op type");
    	}
    }
    
    private void bind() {
    	// A new AccountDialog is made for each run, with bindCallback as its result sink and the
    	// phone input page opened with source type "bound".
    	bindDialog = new AccountDialog(activity, bindCallback);
        bindDialog.setOP(AccountDialog.OP_BOUND);
        bindDialog.displayPhoneInputView("bound");
        bindDialog.show();
    }
    
    private RNCallback bindCallback = new RNCallback() {
		
		@Override
		public void onCompleted(int resultCode, String msg, Object attach) {
			Logger.d("BindVerifyProcessDialog bindCallback => [ code = " + resultCode + ", msg = " + msg + "]");
			// Code 0 with a response moves on. Code 0 with a null attach falls to the last branch
			// and is reported as callbackFailed(0, msg). Code 3 asks for customer service instead
			// of ending in success or failure.
			if (resultCode == 0 && attach != null) {
				// 更新本地保存的用户信息
				BoundResponseData data = (BoundResponseData)attach;
				updateUserBindInfo(data);
				if (op_type == OP_TYPE_BIND_AND_VERIFY) {
					verify();
				} else {
					callbackSucceeded(data);
				}
			} else if (3 == resultCode) {
				callbackOpenGm();
			} else {
				callbackFailed(resultCode, msg);
			}
		}
	};
	
    private void verify() {
    	verify_dialog = new VerifyIdInfoDialog(activity);
		verify_dialog.setCallback(verifyCallback);
		verify_dialog.show();
    }
    
	private RNCallback verifyCallback = new RNCallback() {

		@Override
		public void onCompleted(int resultCode, String msg, Object attach) {
			Logger.d("BindVerifyProcessDialog verifyCallback => [ code = " + resultCode + ", msg = " + msg + "]");
			// On code 0 the user is marked verified, and the verify dialog's attach is passed on
			// as the success payload, even when it is null.
			if (resultCode == 0) {
				// 更新本地保存的用户信息
				updateUserVerifyInfo();
				callbackSucceeded(attach);
			} else {
				callbackFailed(resultCode, msg);
			}
		}
	};
	
	private void updateUserBindInfo(BoundResponseData data) {
		String c_phone = data.getPhone();
		// An empty phone leaves the stored user unchanged, yet the flow still continues or
		// succeeds. Otherwise the phone becomes the user name and the type becomes "phone",
		// written to both stores.
		if (!TextUtils.isEmpty(c_phone)) {
			User user = CurrentLoginUserUtil.getUser(activity.getBaseContext());
			user.setName(c_phone);
			user.setType("phone");
			CurrentLoginUserUtil.saveUser(activity.getBaseContext(), user);
			UserInfoUtil.saveUser(activity.getBaseContext(), user);
		}
	}
    
    private void updateUserVerifyInfo() {
    	User user = CurrentLoginUserUtil.getUser(activity.getBaseContext());
		user.setIsverify(true);
		CurrentLoginUserUtil.saveUser(activity.getBaseContext(), user);
		UserInfoUtil.saveUser(activity.getBaseContext(), user);
    }
    
    private void callbackOpenGm(){
    	if (resultCallback != null) {
    		resultCallback.onCompleted(RNCode.OPEN_GM, "gm", null);
    	}
    }
    
    private void callbackFailed(int code, String msg){
    	if (resultCallback != null) {
    		resultCallback.onCompleted(code, msg, null);
    	}
    }
    
    private void callbackSucceeded(Object attach){
    	if (resultCallback != null) {
    		resultCallback.onCompleted(RNCode.OK, "success", attach);
    	}
    }
}
