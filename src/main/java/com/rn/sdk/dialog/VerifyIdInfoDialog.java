/*
 * Full-screen dialog that collects a name and an ID number, sends them through TaskExecutor and
 * reports the result to an RNCallback. It swaps between two layouts. The entry form's close
 * control opens a warning screen. That screen's go button rebuilds the form, and its exit button
 * ends with a cancel result. A submit checks the input locally and shows a LoadingView while the
 * request runs. It then either toasts the error and stays open, or closes and reports success.
 * Results are dropped when no callback has been set.
 */
package com.rn.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rn.sdk.RNCallback;
import com.rn.sdk.RNCode;
import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.IdInfoVerifyRequestData;
import com.rn.sdk.entity.response.IdInfoVerifyResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.ResIdUtil;
import com.rn.sdk.util.ToastUtil;
import com.rn.sdk.widget.LoadingView;

public class VerifyIdInfoDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {

	private int mLayoutId;
	private Activity mAct = null;
	/**
	 * Application context, used for resource lookups and toasts; the activity itself is kept in
	 * mAct for show() and the LoadingView.
	 */
	private Context mCtx = null;
	private LoadingView mLoadingView = null;
	private RNCallback mCallback;
	private RelativeLayout closeIv;
	private EditText nameEt;
	private EditText idEt;
	/**
	 * Replaced on each submit, so onCancel cancels whichever task was started last.
	 */
	private TaskExecutor executor;
	private Button submitBtn;
	private Button goBtn;
	private Button exitBtn;
	
	public void setCallback(RNCallback callback) {
		mCallback = callback;
	}
	
	public VerifyIdInfoDialog(Activity act) {
		super(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mAct = act;
		mCtx = mAct.getApplicationContext();
		setCanceledOnTouchOutside(false);
		// Back key and outside touches cannot close it; within this class it closes only through
		// callbackCancel or callbackSuccess.
		setCancelable(false);
		initVerifyView();
	} 
	
	/**
	 * Inflates the entry form and rebinds the close, input and submit fields; because it is also
	 * called from the warning screen, the inputs are new views and earlier text is not kept.
	 */
	private void initVerifyView() {
		mLayoutId = ResIdUtil.getLayoutResId(mCtx, "rn_verify_id_s");
		setContentView(mLayoutId);
		closeIv = (RelativeLayout) findViewById(ResIdUtil.getIdResId(mCtx, "rn_verify_id_close_iv"));
		closeIv.setClickable(true);
		closeIv.setOnClickListener(this);
		nameEt = (EditText) findViewById(ResIdUtil.getIdResId(mCtx, "rn_verify_id_name_input_et"));
		idEt = (EditText) findViewById(ResIdUtil.getIdResId(mCtx, "rn_verify_id_id_input_et"));
		submitBtn = (Button) findViewById(ResIdUtil.getIdResId(mCtx, "rn_verify_id_submit_btn"));
		submitBtn.setOnClickListener(this);
	}
	
	private void initWarningView() {
		Logger.d("VerifyIdInfoDialog initWarningView() called");
		mLayoutId = ResIdUtil.getLayoutResId(mCtx, "rn_verify_id_f");
		setContentView(mLayoutId);
		goBtn = (Button) findViewById(ResIdUtil.getIdResId(mCtx, "rn_verify_id_go_btn"));
		goBtn.setOnClickListener(this);
		exitBtn = (Button) findViewById(ResIdUtil.getIdResId(mCtx, "rn_verify_id_exit_btn"));
		exitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by reference against the fields bound for the current layout.
		if (closeIv == v) {
			initWarningView();
		} else if (submitBtn == v) {
			sumbit();
		} else if (goBtn == v) {
			initVerifyView();
		} else if (exitBtn == v) {
			callbackCancel();
		}
	}
	
	/**
	 * Trims both inputs and shows a centered toast instead of submitting when the name is under
	 * two characters or the ID is under 18; e.g. a name of "A" is rejected, while a 2-character
	 * name with an 18-character ID goes on to setInfo.
	 */
	private void sumbit() {
		String name = "";
		if (nameEt.getText() != null) {
			name = nameEt.getText().toString().trim();			
		}
		String id = "";
		if (idEt.getText() != null) {
			id = idEt.getText().toString().trim();
		}
		if (TextUtils.isEmpty(name) || name.length() <= 1) {
			int resId = ResIdUtil.getStringResId(mCtx, "rn_verify_id_name_err");
			showError(mCtx.getString(resId));
			return;
		}
		if (TextUtils.isEmpty(id) || id.length() < 18) {
			int resId = ResIdUtil.getStringResId(mCtx, "rn_verify_id_id_err");
			showError(mCtx.getString(resId));
			return;
		}
		setInfo(name, id);
	}
	
	private void setInfo(String name, String id) {
		Logger.d("setInfo() called");
		// The spinner is shown before the task starts and dismissed in onCompleted before the
		// response is handled.
		showLoadingView();
		IdInfoVerifyRequestData requestData = new IdInfoVerifyRequestData(mCtx, name, id, "");
		executor = new TaskExecutor(requestData);
		executor.execute(new TaskExecutor.Callback() {
			@Override
			public void onCompleted(NetworkResponse networkResponse) {
				dismissLoadingView();
				handleVerifyInfoResponse(networkResponse);
			}
		});
	}
	
	/**
	 * A null response maps to error -404 and a failed one to its own error; a successful body is
	 * parsed and passed to ResponseChecker, whose null result means verification passed.
	 */
	private void handleVerifyInfoResponse(NetworkResponse response) {
		if (response == null) {
			showError(new Error(-404, "Network Error"));
			return;
		}
		if (!response.isSuccess()) {
			showError(response.getError());
			return;
		}
		IdInfoVerifyResponseData verifyInfoResponseData = new IdInfoVerifyResponseData(response.getResponse());
		Error error = ResponseChecker.check(verifyInfoResponseData);
		if (error != null) {
			showError(error);
		} else {
			callbackSuccess();
		}
	}
	
	@Override
	public void show() {
		// Skips showing when there is no activity or it is finishing, since the dialog window
		// needs a live activity window.
		if (mAct == null || mAct.isFinishing()) {
			return;
		}
		super.show();
	}
	
	private void showLoadingView() {
		// Removes any earlier spinner first so only one is on screen.
		dismissLoadingView();
		mLoadingView = new LoadingView(mAct);
		// Cancelling the spinner reaches onCancel, which cancels the running request.
		mLoadingView.setOnCancelListener(this);
		mLoadingView.show();
	}
	
	private void dismissLoadingView() {
		// The reference is cleared only when the spinner was still showing.
		if (mLoadingView != null && mLoadingView.isShowing()) {
			mLoadingView.dismiss();
			mLoadingView = null;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (executor != null) {
			executor.cancel(true);
		}
	}

	private void showError(Error error) {
		if (error != null) {
			ToastUtil.showError(mCtx, error);			
		}
	}
	
	private void showError(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast toast = Toast.makeText(mCtx, msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();		
		}
	}
	
	private void callbackCancel() {
		// The dialog is cancelled before the callback runs, so the caller gets the result with the
		// dialog already closed.
		cancel();
		if (mCallback != null) {
			mCallback.onCompleted(RNCode.CANCEL, "cancelled", null);
		}
	}
	
	private void callbackSuccess() {
		// Same order as callbackCancel: close first, then report OK.
		cancel();
		if (mCallback != null) {
			mCallback.onCompleted(RNCode.OK, "success", null);
		}
	}
}
