/*
 * Shows a full-screen translucent dialog holding only a centered spinner while a token login runs.
 * The presenter is created and the login started when the dialog is attached to its window, so no
 * request runs until it is shown. show() does nothing when the activity is null or finishing.
 * Every outcome reaches the RNCallback: success as RNCode.OK with the response data, an error with
 * its own code and message, and a user cancel as RNCode.CANCEL after the request is cancelled.
 */
package com.rn.sdk.model.tokenlogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.rn.sdk.RNCallback;
import com.rn.sdk.RNCode;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.util.Logger;

public class TokenLoginView extends Dialog implements TokenLoginContract.View, DialogInterface.OnCancelListener {

    private Activity mAct;

    private Context mCtx;

    private TokenLoginPresent mPresent;

    private RNCallback mCallback;

    private volatile String token;


    public TokenLoginView(Activity activity, String token, RNCallback callback) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mAct = activity;
        // Views and presenter use the application context; the activity is only checked in show()
        // for whether it is finishing.
        mCtx = activity.getApplicationContext();
        this.token = token;
        mCallback = callback;
    }

    @Override
    public void initView() {

        setCanceledOnTouchOutside(false);

        FrameLayout rootLayout = new FrameLayout(mCtx);
        // A color of 0 is fully transparent, so only the spinner is visible over the translucent
        // theme.
        rootLayout.setBackgroundColor(0);
        FrameLayout.LayoutParams layoutPrams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutPrams.gravity = Gravity.CENTER;
        ProgressBar pgBar = new ProgressBar(mCtx);
        rootLayout.addView(pgBar, layoutPrams);
        setContentView(rootLayout);

        // Back press cancels the dialog and routes to onCancel, which reports RNCode.CANCEL.
        setOnCancelListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // mPresent stays null until this runs, which is why onCancel checks it before cancelling.
        mPresent = new TokenLoginPresent(mCtx, this);
        mPresent.login(token);
    }

    @Override
    public void showError(com.rn.sdk.entity.Error error) {
        Logger.d("TokenLoginView showError() called, error : " + error);
        dismissLoadingView();
        // A null error closes the dialog without any callback.
        if (null != mCallback && null != error) {
            mCallback.onCompleted(error.getCode(), error.getMsg(), null);
        }
    }

    @Override
    public void onLoginSuccess(LoginResponseData loginResponseData) {
        Logger.d("TokenLoginView onLoginSuccess() called");
        dismissLoadingView();
        if (null != mCallback) {
            mCallback.onCompleted(RNCode.OK, "success", loginResponseData);
        }
    }

    @Override
    public void dismissLoadingView() {
        Logger.d("TokenLoginView dismissLoadingView() called");
        // dismiss() can throw once the window is gone; the exception is printed and swallowed so
        // the caller's callback still runs. dismiss() does not fire the cancel listener, so
        // success or error is not followed by a CANCEL callback.
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.d("TokenLoginView onCancel() called");
        if (null != mPresent) {
            mPresent.cancelLogin();
        }

        if (null != mCallback) {
            mCallback.onCompleted(RNCode.CANCEL, null, null);
        }
    }

    @Override
    public void show() {
        if (null != mAct && !mAct.isFinishing()) {
            super.show();
        }
    }

    /**
     * Left empty because the spinner is the dialog's whole content and is visible from the moment
     * it shows.
     */
    @Override
    public void showLoadingView() {

    }
}
