/*
 * Drives the screen where a phone number is typed, and routes onward by the source type set before
 * the user acts. The text watcher enables the next button only for input that RegExpUtil accepts
 * as a phone number. Next stores the trimmed number. For the bound source it opens the binding
 * screen directly; for other sources it asks the server whether the number is registered, then
 * opens login or registration. Back returns to guest or switch login, or cancels the bound flow.
 * This view runs its own TaskExecutor and has no presenter.
 */
package com.rn.sdk.model.phoneinput;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.rn.sdk.dialog.AccountDialog;
import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.CheckPhoneRequestData;
import com.rn.sdk.entity.response.CheckPhoneResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.util.CommonUtil;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.RegExpUtil;
import com.rn.sdk.util.ResIdUtil;
import com.rn.sdk.util.ToastUtil;
import com.rn.sdk.widget.LoadingView;

public class PhoneInputView implements
        DialogInterface.OnCancelListener,
        PhoneInputContract.View,
        android.view.View.OnClickListener,
        TextWatcher {
    public static final String BOUND_SOURCE_TYPE = "bound";
    public static final String GUEST_SOURCE_TYPE = "guest";
    public static final String SWITCH_SOURCE_TYPE = "switch";

    /**
     * Set by onCancel and checked when the response arrives, so a result for a cancelled check is
     * ignored even if the task still completes; volatile so the completion callback sees the
     * write.
     */
    private volatile boolean isReqeustCancelled = false;
    private LoadingView mLoadingView;
    private TaskExecutor executor;
    private AccountDialog mDialog;
    private int mLayoutId, mEdId, mBackId, mNextId;
    private Activity mGameAct;
    private Context mCtx;

    private String sourceType;

    private android.view.View mBackView;
    private android.view.View mNextView;
    private EditText mPhoneInputEt;

    /**
     * Kept across initView calls, so returning to this screen refills the last number.
     */
    private String phone;

    public PhoneInputView(Activity activity, AccountDialog dialog) {
        this.mGameAct = activity;
        this.mCtx = this.mGameAct.getApplicationContext();
        this.mDialog = dialog;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    public void initView() {
        Logger.d("PhoneInputView init() called");
        if (mLayoutId == 0)
            mLayoutId = ResIdUtil.getLayoutResId(mCtx, "rn_phone_input");
        mDialog.setContentView(mLayoutId);

        if (mBackId == 0)
            mBackId = ResIdUtil.getIdResId(mCtx, "rn_phone_input_back");
        if (mEdId == 0)
            mEdId = ResIdUtil.getIdResId(mCtx, "rn_phone_input_et");
        if (mNextId == 0)
            mNextId = ResIdUtil.getIdResId(mCtx, "rn_phone_input_btn");

        mBackView = mDialog.findViewById(mBackId);
        mNextView = mDialog.findViewById(mNextId);
        mBackView.setOnClickListener(this);
        mNextView.setOnClickListener(this);
        mPhoneInputEt = (EditText) mDialog.findViewById(mEdId);
        mPhoneInputEt.requestFocus();
        mPhoneInputEt.addTextChangedListener(this);

        // A remembered number is shown with the cursor at its end, and it enables next without
        // re-running the phone pattern.
        if (!TextUtils.isEmpty(phone)) {
            mPhoneInputEt.setText(phone);
            mPhoneInputEt.setSelection(phone.length());
            mNextView.setEnabled(true);
        } else {
            mNextView.setEnabled(false);
        }
    }

    @Override
    public void onClick(android.view.View v) {
        if (!CommonUtil.canDoing())
            return;

        if (mBackView == v) {
            back();
        } else if (mNextView == v) {
            showNextView();
        }

    }

    private void showNextView() {
        phone = mPhoneInputEt.getText().toString().trim();
        // The bound source skips the server check and passes the number straight to the binding
        // screen; any other source, including null, goes to the check.
        if (BOUND_SOURCE_TYPE.equals(this.sourceType)) {
            //绑定手机号
            mDialog.displayPhoneBoundView(phone);
        } else {
            //登录手机号
            isPhoneRegistered();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimming means surrounding spaces don't block a valid number; showNextView trims the
        // same way before storing it.
        if (s != null && RegExpUtil.matchPhone(s.toString().trim()))
            mNextView.setEnabled(true);
        else
            mNextView.setEnabled(false);
    }

    private void isPhoneRegistered() {
        Logger.d("isPhoneRegistered() called");
        executor = new TaskExecutor(new CheckPhoneRequestData(mCtx, phone));
        showLoadingView();
        // Reset before execute so a cancel from an earlier check does not swallow this response.
        isReqeustCancelled = false;
        executor.execute(new TaskExecutor.Callback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                dismissLoadingView();
                handleCheckResponse(response);
            }
        });
    }

    private void handleCheckResponse(NetworkResponse response) {
        // Checked first, so a cancelled request produces neither an error toast nor a screen
        // change.
        if (isReqeustCancelled) {
            return;
        }

        if (response == null) {
            Error error = new Error(-404, "Network Error");
            showError(error);
            return;
        }

        if (!response.isSuccess()) {
            showError(response.getError());
            return;
        }

        CheckPhoneResponseData data = new CheckPhoneResponseData(response.getResponse());
        Error error = ResponseChecker.check(data);
        if (error != null) {
            showError(error);
            return;
        }

        // Registered numbers go to login and others to registration, both carrying sourceType and
        // the phone.
        handleCheckResult(data.isRegistered);
    }

    private void handleCheckResult(boolean isRegistered) {
        if (isRegistered) {
            loginPhone();
        } else {
            registerPhone();
        }
    }

    private void loginPhone() {
        mDialog.displayPhoneLoginView(sourceType, phone);
    }

    private void registerPhone() {
        mDialog.displayPhoneRegView(sourceType, phone);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // The flag is set before the executor is cancelled, so a callback that still arrives finds
        // it already true.
        isReqeustCancelled = true;
        if (executor != null) {
            executor.cancel(true);
        }
    }

    public void showLoadingView() {
        // A new loading view is made per request; its cancel listener is this view, which stops
        // the check.
        mLoadingView = new LoadingView(mGameAct);
        mLoadingView.setOnCancelListener(this);
        mLoadingView.show();
    }

    public void dismissLoadingView() {
        if (mLoadingView != null && mLoadingView.isShowing())
            mLoadingView.dismiss();
    }

    @Override
    public void showError(Error error) {
        // Null errors are ignored rather than shown.
        if (error != null) {
            ToastUtil.showError(mCtx, error);
        }
    }

    /**
     * Shows a raw message as a toast; null does nothing.
     */
    public void showErrorMsg(String errorMsg) {
        if (errorMsg != null) {
            ToastUtil.show(mCtx, errorMsg);
        }
    }

    /**
     * 返回时要判断从哪里进入phoneinput照成到那里
     */
    private void back() {
        Logger.d("Go Back To The Previous UI Based On The Source Type");
        // An unrecognised or null source type leaves the screen unchanged.
        if (GUEST_SOURCE_TYPE.equals(this.sourceType)) {
            //显示游客登录
            mDialog.displayGuestLoginView("");
        } else if (SWITCH_SOURCE_TYPE.equals(this.sourceType)) {
            //显示切换登录
            mDialog.displaySwitchLoginView();
        } else if (BOUND_SOURCE_TYPE.equals(this.sourceType)) {
            mDialog.callbackCancel();
        }
    }

    /**
     * Only onTextChanged is needed from TextWatcher, so this method and beforeTextChanged are left
     * empty.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
}
