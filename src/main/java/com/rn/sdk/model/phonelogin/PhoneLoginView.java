/*
 * Drives the phone-login screen inside an AccountDialog. initView sets the layout, wires every
 * click, text and icon listener to this object, creates a PhoneLoginPresent and resets the screen
 * to password mode. Tab clicks switch between code and password entry by swapping visibility,
 * colors and the isCodeLogin flag, which login() reads to choose the presenter call. The presenter
 * reports back through the loading, error and success callbacks, and cancelling the loading view
 * cancels the running request. setPhone and setSourceType must be called before initView, because
 * initState and navigation read them.
 */
package com.rn.sdk.model.phonelogin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rn.sdk.dialog.AccountDialog;
import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.util.CommonUtil;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.ResIdUtil;
import com.rn.sdk.util.ToastUtil;
import com.rn.sdk.widget.CodeEditText;
import com.rn.sdk.widget.IconEditText;
import com.rn.sdk.widget.LoadingView;
import com.rn.sdk.widget.OnTextChangedListener;

public class PhoneLoginView implements PhoneLoginContract.View, View.OnClickListener,
        DialogInterface.OnCancelListener, OnTextChangedListener, CodeEditText.OnClickCodeListener,
        IconEditText.OnIconClickListener {

    private Activity mGameAct;

    private Context mCtx;

    private PhoneLoginContract.Presenter mPresenter;

    private AccountDialog mDialog;

    /**
     * True while the code tab is active. Only showCodeLoginView sets it true and showPwdLoginView
     * sets it false, so after initState it always starts false.
     */
    private volatile boolean isCodeLogin;

    private View mBackView;

    private View mGmView;

    private View mCodeLoginView;

    private View mPwdLoginView;

    private TextView mCodeLoginTv;

    private TextView mPwdLoginTv;

    private View mCodeLoginIndicator;

    private View mPwdLoginIndicator;

    private TextView mPhoneNumberTv;

    private CodeEditText mCodeEt;

    private IconEditText mPwdEt;

    private Button mLoginBtn;

    private LoadingView mLoadingView;

    private String sourceType;

    private String phone;

    /**
     * The number held before the latest setPhone call. initState compares it with phone to decide
     * whether to resume the code countdown.
     */
    private String lastPhone = "";

    private boolean isSendMsgSuccess;

    /**
     * Epoch time in whole seconds of the last successful code send. It stays 0 until
     * onSendMsgSuccess runs.
     */
    private long sendMsgSuccessTime;

    /** Resource ids, resolved on first use */
    private int mLayoutId;

    private int mBackId;

    private int mGmId;

    private int mCodeLoginLayoutId;

    private int mCodeLoginTvId;

    private int mCodeLoginIndicatorId;

    private int mPwdLoginLayoutId;

    private int mPwdLoginTvId;

    private int mPwdLoginIndicatorId;

    private int mPhoneNumberTvId;

    private int mCodeEtId;

    private int mPwdEtId;

    private int mLoginBtnId;

    public PhoneLoginView(Activity gameAct, AccountDialog dialog) {
        this.mGameAct = gameAct;
        this.mCtx = mGameAct.getApplicationContext();
        this.mDialog = dialog;
    }

    /**
     * Shifts the current number into lastPhone before storing the new one. Calling it twice with
     * the same number makes the two equal, which lets initState resume the countdown.
     */
    public void setPhone(String phone) {
        this.lastPhone = this.phone;
        this.phone = phone;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * The layout and every id are looked up by name only while the cached value is 0, so later
     * calls to initView reuse them. The views, the LoadingView and the presenter are rebuilt on
     * each call.
     */
    @Override
    public void initView() {
        Logger.d("PhoneLoginView init() called");
        if (mLayoutId == 0) {
            mLayoutId = ResIdUtil.getLayoutResId(mCtx, "rn_phone_login");
        }
        mDialog.setContentView(mLayoutId);

        if (mBackId == 0) {
            mBackId = ResIdUtil.getIdResId(mCtx, "rn_phone_login_back");
        }

        if (mGmId == 0) {
            mGmId = ResIdUtil.getIdResId(mCtx, "rn_phone_login_gm");
        }

        if (mCodeLoginLayoutId == 0) {
            mCodeLoginLayoutId = ResIdUtil.getIdResId(mCtx, "rn_phone_login_code_login_layout");
        }

        if (mCodeLoginTvId == 0) {
            mCodeLoginTvId = ResIdUtil.getIdResId(mCtx, "rn_phone_login_code_login_tv");
        }

        if (mCodeLoginIndicatorId == 0) {
            mCodeLoginIndicatorId = ResIdUtil.getIdResId(mCtx, "rn_phone_login_code_login_indicator");
        }

        if (mPwdLoginLayoutId == 0) {
            mPwdLoginLayoutId = ResIdUtil.getIdResId(mCtx, "rn_phone_login_pwd_login_layout");
        }

        if (mPwdLoginTvId == 0) {
            mPwdLoginTvId = ResIdUtil.getIdResId(mCtx, "rn_phone_login_pwd_login_tv");
        }

        if (mPwdLoginIndicatorId == 0) {
            mPwdLoginIndicatorId = ResIdUtil.getIdResId(mCtx, "rn_phone_login_pwd_login_indicator");
        }

        if (mPhoneNumberTvId == 0) {
            mPhoneNumberTvId = ResIdUtil.getIdResId(mCtx, "rn_phone_login_phone_number_tv");
        }

        if (mCodeEtId == 0) {
            mCodeEtId = ResIdUtil.getIdResId(mCtx, "rn_phone_login_code_login_et");
        }

        if (mPwdEtId == 0) {
            mPwdEtId = ResIdUtil.getIdResId(mCtx, "rn_phone_login_phone_login_et");
        }

        if (mLoginBtnId == 0) {
            mLoginBtnId = ResIdUtil.getIdResId(mCtx, "rn_phone_login_btn");
        }

        mBackView = mDialog.findViewById(mBackId);
        mGmView = mDialog.findViewById(mGmId);
        mCodeLoginView = mDialog.findViewById(mCodeLoginLayoutId);
        mPwdLoginView = mDialog.findViewById(mPwdLoginLayoutId);
        mCodeLoginTv = (TextView) mDialog.findViewById(mCodeLoginTvId);
        mPwdLoginTv = (TextView) mDialog.findViewById(mPwdLoginTvId);
        mCodeLoginIndicator = mDialog.findViewById(mCodeLoginIndicatorId);
        mPwdLoginIndicator = mDialog.findViewById(mPwdLoginIndicatorId);
        mPhoneNumberTv = (TextView) mDialog.findViewById(mPhoneNumberTvId);
        mCodeEt = (CodeEditText) mDialog.findViewById(mCodeEtId);
        mPwdEt = (IconEditText) mDialog.findViewById(mPwdEtId);
        mLoginBtn = (Button) mDialog.findViewById(mLoginBtnId);

        mGmView.setOnClickListener(this);
        mCodeEt.setOnTextChangedListener(this);
        mCodeEt.setOnClickCodeListener(this);
        mPwdEt.setOnTextChangedListener(this);
        mPwdEt.setOnIconClickListener(this);
        mBackView.setOnClickListener(this);
        mCodeLoginView.setOnClickListener(this);
        mPwdLoginView.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        // Starts disabled; onTextChanged or a mode switch enables it once the active field has
        // text.
        mLoginBtn.setEnabled(false);
        mLoadingView = new LoadingView(mGameAct);
        mLoadingView.setOnCancelListener(this);
        // A new presenter is made on each initView, so a task still held by a previous presenter
        // is not reached by onCancel.
        mPresenter = new PhoneLoginPresent(mCtx, this);
        initState();
    }

    /**
     * Shows the number after the hint text and forces password mode. When the same non-empty
     * number is shown again, it passes the seconds elapsed since the last send to countDown.
     * Example: a send that succeeded at second 1000, reopened at second 1030, gives countDown(30).
     */
    private void initState() {
        mPhoneNumberTv.setText(mCtx.getResources().getString(
                ResIdUtil.getStringResId(mCtx, "rn_phone_login_phone_number_hint")) + phone);
        showPwdLoginView();
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(lastPhone)) {
            if (phone.equalsIgnoreCase(lastPhone)) {
                long second = System.currentTimeMillis() / 1000;
                mCodeEt.countDown((int) (second - sendMsgSuccessTime));
            }
        }
    }

    @Override
    public void showLoadingView() {
        mLoadingView.show();
    }

    @Override
    public void dismissLoadingView() {
        // The null check covers calls made before initView has created the loading view.
        if (mLoadingView != null && mLoadingView.isShowing()) {
            mLoadingView.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // CommonUtil.canDoing() filters rapid repeat clicks before any branch runs, so the login
        // button cannot fire two requests from a double tap.
        if (!CommonUtil.canDoing()) {
            // 重复点击屏蔽掉
            return;
        }
        if (mBackView == v) {
            back();
        } else if (mGmView == v) {
            showForgetPasswordView();
        } else if (mCodeLoginView == v) {
            showCodeLoginView();
        } else if (mPwdLoginView == v) {
            showPwdLoginView();
        } else if (mLoginBtn == v) {
            login();
        }
    }

    private void showForgetPasswordView() {
        Logger.d("showForgetPasswordView() called");
        mDialog.displayChangePwdCodeView(sourceType, phone);
    }

    /**
     * Reads the phone set through setPhone and the content of whichever field matches the current
     * mode. The other field's text is ignored.
     */
    private void login() {
        Logger.d("PhoneLoginView login() called");
        if (isCodeLogin) {
            mPresenter.loginWithCode(phone, mCodeEt.getContent());
        } else {
            mPresenter.loginWithPwd(phone, mPwdEt.getContent());
        }
    }

    @Override
    public void onRequireCode() {
        Logger.d("PhoneLoginView onRequireCode() called");
        sendMsg();
    }

    /**
     * Clears the flag before the request, and onSendMsgSuccess sets it again only if the server
     * accepts the send.
     */
    private void sendMsg() {
        isSendMsgSuccess = false;
        mPresenter.sendMsg(phone);
    }

    /**
     * The button state is recomputed here because onTextChanged fires only on edits, and the newly
     * shown field may already hold text from earlier.
     */
    private void showPwdLoginView() {
        mPwdLoginTv.setTextColor(mCtx.getResources().getColor(
                ResIdUtil.getColorResId(mCtx, "rn_red")));
        mPwdLoginIndicator.setBackgroundColor(mCtx.getResources().getColor(
                ResIdUtil.getColorResId(mCtx, "rn_red")));
        mPwdEt.setVisibility(View.VISIBLE);
        mPwdEt.setFocus();

        mCodeLoginTv.setTextColor(Color.BLACK);
        mCodeLoginIndicator.setBackgroundColor(mCtx.getResources().getColor(
                ResIdUtil.getColorResId(mCtx, "rn_indicator_grey")));
        mCodeEt.setVisibility(View.GONE);
        isCodeLogin = false;

        mGmView.setVisibility(View.VISIBLE);
        mLoginBtn.setEnabled(!TextUtils.isEmpty(mPwdEt.getContent()));
    }

    private void showCodeLoginView() {
        mCodeLoginTv.setTextColor(mCtx.getResources().getColor(
                ResIdUtil.getColorResId(mCtx, "rn_red")));
        mCodeLoginIndicator.setBackgroundColor(mCtx.getResources().getColor(
                ResIdUtil.getColorResId(mCtx, "rn_red")));
        mCodeEt.setVisibility(View.VISIBLE);
        mCodeEt.setFocus();

        mPwdLoginTv.setTextColor(Color.BLACK);
        mPwdLoginIndicator.setBackgroundColor(mCtx.getResources().getColor(
                ResIdUtil.getColorResId(mCtx, "rn_indicator_grey")));
        mPwdEt.setVisibility(View.GONE);
        isCodeLogin = true;

        // INVISIBLE rather than GONE keeps the forgot-password link's space in the layout, so the
        // other views do not shift between tabs.
        mGmView.setVisibility(View.INVISIBLE);
        mLoginBtn.setEnabled(!TextUtils.isEmpty(mCodeEt.getContent()));
    }

    private void back() {
        Logger.d("PhoneLoginView back() called");
        mDialog.displayPhoneInputView(sourceType);
    }

    /**
     * Error code 106 shows just its message with the plain toast. Every other error, including a
     * null one, goes to ToastUtil.showError with the whole object.
     */
    @Override
    public void showError(Error error) {
        Logger.d("PhoneLoginView showError() called");
        if (error != null && error.getCode() == 106) {
            ToastUtil.show(mCtx, error.getMsg());
        } else {
            ToastUtil.showError(mCtx, error);
        }
    }

    /**
     * Fires when the user cancels the LoadingView, which was registered in initView, and stops the
     * presenter's latest request.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.d("PhoneLoginView onCancel() called");
        if (mPresenter != null) {
            mPresenter.cancel();
        }
    }

    @Override
    public void onLoginSuccess(LoginResponseData response) {
        Logger.d("PhoneLoginView onLoginSuccess() called");
        mDialog.callbackSuccess(response);
    }

    @Override
    public void onSendMsgSuccess() {
        Logger.d("PhoneLoginView onSendMsgSuccess() called");
        // Starts the resend countdown and records the time in seconds, so a later initState for
        // the same number can resume it.
        mCodeEt.startCountDown();
        isSendMsgSuccess = true;
        sendMsgSuccessTime = System.currentTimeMillis() / 1000;
    }

    /**
     * Shared by both input fields: the text of whichever field changed decides the button state,
     * and the view argument is not checked. Example: an empty code field disables the button even
     * while the hidden password field has text, until the tab is switched.
     */
    @Override
    public void onTextChanged(View view, String text) {
        if (text.length() > 0) {
            mLoginBtn.setEnabled(true);
        } else {
            mLoginBtn.setEnabled(false);
        }
    }

    @Override
    public void onLeftIconClick(View view) {
    }

    /**
     * The right icon of the password field toggles between hidden and plain text. The left icon
     * has no action.
     */
    @Override
    public void onRightIconClick(View view) {
        mPwdEt.togglePasswordTextShow();
    }

}
