/*
 * Builds the registration step of the phone flow inside an AccountDialog: two password fields, a
 * verification-code field with its send action, and a register button. initView inflates the
 * layout, wires the listeners and creates a fresh PhoneRegPresent. Taps are validated locally
 * before the presenter sends a code or registers, and results come back through onSendMsgSuccess,
 * onLoginSuccess, showError and the loading-view methods. The previous phone number and the time
 * of the last successful send let a reopened screen continue the code countdown.
 */
package com.rn.sdk.model.phonereg;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.rn.sdk.dialog.AccountDialog;
import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.util.CommonUtil;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.RegExpUtil;
import com.rn.sdk.util.ResIdUtil;
import com.rn.sdk.util.ToastUtil;
import com.rn.sdk.widget.CodeEditText;
import com.rn.sdk.widget.IconEditText;
import com.rn.sdk.widget.LoadingView;
import com.rn.sdk.widget.OnTextChangedListener;

public class PhoneRegView implements View.OnClickListener,
        DialogInterface.OnCancelListener,
        OnTextChangedListener, CodeEditText.OnClickCodeListener, IconEditText.OnIconClickListener {
    private Activity mGameAct;
    private Context mCtx;
    private AccountDialog mDialog;
    /**
     * Resource ids stay 0 until first resolved by name, so later initView calls on the same
     * instance skip the lookup.
     */
    private int mLayoutId;
    private View mBackView;
    private int mBackId;
    private int mPwdEtId;
    private IconEditText mPwdEt;
    private int mConfirmPwdEtId;
    private IconEditText mConfirmPwdEt;
    private int mCodeEtId;
    private CodeEditText mCodeEt;
    private int mRegBtnId;
    private Button mRegBtn;
    private LoadingView mLoadingView;
    private String sourceType;

    private String phone = "";
    /**
     * Holds the number that was current before the most recent setPhone call.
     */
    private volatile String lastPhone = "";

    public volatile boolean isSendMsgSuccess;
    /**
     * Epoch seconds of the last successful code send, 0 until one succeeds.
     */
    private volatile long sendMsgSuccessTime = 0L;

    private PhoneRegPresent mPresenter;

    public PhoneRegView(Activity gameAct, AccountDialog dialog) {
        mGameAct = gameAct;
        mCtx = mGameAct.getApplicationContext();
        mDialog = dialog;
    }

    /**
     * Shifts the current number into lastPhone before replacing it, so calling this twice with the
     * same number makes both fields equal and lets initState resume the countdown.
     */
    public void setPhone(String phone) {
        lastPhone = this.phone;
        this.phone = phone;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Must run before any method that touches the widgets or mPresenter, since those fields are
     * only assigned here. Each call rebuilds the loading view and the presenter.
     */
    public void initView() {
        Logger.d("PhoneRegView init() called");
        if(mLayoutId == 0) {
            mLayoutId = ResIdUtil.getLayoutResId(mCtx, "rn_phone_register");
        }
        mDialog.setContentView(mLayoutId);

        if(mBackId == 0) {
            mBackId = ResIdUtil.getIdResId(mCtx, "rn_phone_reg_back");
        }
        mBackView = mDialog.findViewById(mBackId);
        mBackView.setOnClickListener(this);

        if(mPwdEtId == 0) {
            mPwdEtId = ResIdUtil.getIdResId(mCtx, "rn_phone_reg_pwd_et");
        }
        mPwdEt = mDialog.findViewById(mPwdEtId);
        mPwdEt.setOnTextChangedListener(this);
        mPwdEt.setOnIconClickListener(this);

        if(mConfirmPwdEtId == 0) {
            mConfirmPwdEtId = ResIdUtil.getIdResId(mCtx, "rn_phone_reg_confirm_pwd_et");
        }
        mConfirmPwdEt = mDialog.findViewById(mConfirmPwdEtId);
        mConfirmPwdEt.setOnTextChangedListener(this);
        mConfirmPwdEt.setOnIconClickListener(this);

        if(mCodeEtId == 0) {
            mCodeEtId = ResIdUtil.getIdResId(mCtx, "rn_phone_reg_code_et");
        }
        mCodeEt = mDialog.findViewById(mCodeEtId);
        mCodeEt.setOnClickCodeListener(this);
        mCodeEt.setOnTextChangedListener(this);

        if(mRegBtnId == 0) {
            mRegBtnId = ResIdUtil.getIdResId(mCtx, "rn_phone_reg_reg_btn");
        }
        mRegBtn = mDialog.findViewById(mRegBtnId);
        mRegBtn.setOnClickListener(this);
        mRegBtn.setEnabled(true);

        mLoadingView = new LoadingView(mGameAct);
        mLoadingView.setOnCancelListener(this);

        mPresenter = new PhoneRegPresent(mCtx, this);

        initState();
    }

    private void initState() {
        // Same phone as before: resume the code countdown from the last successful send
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(lastPhone) && phone.equalsIgnoreCase(lastPhone)) {
            // Passes the seconds elapsed since the last successful send: a send at 1000 s and a
            // reopen at 1030 s gives countDown(30).
            mCodeEt.countDown((int)(System.currentTimeMillis() / 1000 - sendMsgSuccessTime));
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped whenever CommonUtil.canDoing() returns false.
        if(!CommonUtil.canDoing()) {
            return;
        }
        if(mBackView == v) {
            back();
        } else if(mRegBtn == v) {
            reg();
        }

    }

    private void back() {
        Logger.d("PhoneLoginView back() called");
        // Stops the running countdown before the dialog swaps to the phone input screen.
        mCodeEt.cancelCountDown();
        mDialog.displayPhoneInputView(sourceType);
    }

    /**
     * Checks run in order and only the first failure is shown: empty password or confirmation, a
     * password rejected by RegExpUtil.matchPwd, a mismatch, an empty code, then a code under 4
     * characters. So "123" gets the format error, while "1234" reaches the presenter.
     */
    private void reg() {
        String pwd = mPwdEt.getContent();
        String confirmPwd = mConfirmPwdEt.getContent();
        String code = mCodeEt.getCode();
        int stringResId;
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(confirmPwd)) {
            stringResId = ResIdUtil.getStringResId(mCtx, "rn_reg_pwd_empty_err");
            showError(mCtx.getString(stringResId));
        } else if (!RegExpUtil.matchPwd(pwd)) {
            stringResId = ResIdUtil.getStringResId(mCtx, "rn_reg_pwd_format_err");
            showError(mCtx.getString(stringResId));
        } else if (!confirmPwd.equals(pwd)) {
            stringResId = ResIdUtil.getStringResId(mCtx, "rn_reg_pwd_match_err");
            showError(mCtx.getString(stringResId));
        } else if (TextUtils.isEmpty(code)){
            stringResId = ResIdUtil.getStringResId(mCtx, "rn_reg_code_empty_err");
            showError(mCtx.getString(stringResId));
        } else if (code.length() < 4) {
            stringResId = ResIdUtil.getStringResId(mCtx, "rn_reg_code_format_err");
            showError(mCtx.getString(stringResId));
        } else {
            mPresenter.RegWithPwdAndCode(phone, pwd, code);
        }
    }

    @Override
    public void onRequireCode() {
        Logger.d("PhoneRegView onRequireCode() called");
        String pwd = mPwdEt.getContent();
        String confirmPwd = mConfirmPwdEt.getContent();
        int stringResId;
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(confirmPwd)) {
            stringResId = ResIdUtil.getStringResId(mCtx, "rn_reg_pwd_empty_err");
            showError(mCtx.getString(stringResId));
        } else if (!RegExpUtil.matchPwd(pwd)) {
            stringResId = ResIdUtil.getStringResId(mCtx, "rn_reg_pwd_format_err");
            showError(mCtx.getString(stringResId));
        } else if (!confirmPwd.equals(pwd)) {
            stringResId = ResIdUtil.getStringResId(mCtx, "rn_reg_pwd_match_err");
            showError(mCtx.getString(stringResId));
        } else {
            sendMsg();
        }
    }

    private void sendMsg() {
        // Cleared before the request, so the flag is true only after the latest send succeeded.
        isSendMsgSuccess = false;
        mPresenter.sendMsg(phone);
    }

    public void onSendMsgSuccess() {
        Logger.d("PhoneRegView onSendMsgSuccess() called");
        mCodeEt.startCountDown();
        isSendMsgSuccess = true;
        // Stored in seconds to match the arithmetic in initState.
        sendMsgSuccessTime = System.currentTimeMillis() / 1000L;
    }

    public void onLoginSuccess(LoginResponseData userInfo) {
        Logger.d("PhoneLoginView onLoginSuccess() called");
        mDialog.callbackSuccess(userInfo);
    }

    public void showError(Error error) {
        // Null errors are ignored here.
        if(error != null) {
            ToastUtil.showError(mCtx, error);
        }
    }
    public void showError(String error) {
        ToastUtil.show(mCtx, error);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.d("PhoneLoginView onCancel() called");
        if(mPresenter != null) {
            mPresenter.cancel();
        }
    }

    @Override
    public void onTextChanged(View view, String content) {

    }

    public void showLoadingView() {
        mLoadingView.show();
    }

    public void dismissLoadingView() {
        // Guarded so a call before initView, or while the indicator is already closed, does
        // nothing.
        if(mLoadingView != null && mLoadingView.isShowing()) {
            mLoadingView.dismiss();
        }
    }

    @Override
    public void onLeftIconClick(View v) {

    }

    @Override
    public void onRightIconClick(View v) {

    }
}
