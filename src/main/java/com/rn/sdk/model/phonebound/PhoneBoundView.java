/*
 * Drives the screen where the user enters a verification code for a phone number chosen earlier,
 * inside an AccountDialog. initView inflates the layout, wires listeners and creates a
 * PhoneBoundPresent. It then resumes any running code countdown for the number given to setPhone.
 * Requesting a code goes through onRequireCode to the presenter, whose onSendMsgSuccess callback
 * starts the countdown and records the send time. The bind button submits phone and code, and on
 * success the result goes back to the dialog. Cancelling a loading view cancels the presenter's
 * current task.
 */
package com.rn.sdk.model.phonebound;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rn.sdk.dialog.AccountDialog;
import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.response.BoundResponseData;
import com.rn.sdk.util.CommonUtil;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.ResIdUtil;
import com.rn.sdk.util.ToastUtil;
import com.rn.sdk.widget.CodeEditText;
import com.rn.sdk.widget.LoadingView;
import com.rn.sdk.widget.OnTextChangedListener;

public class PhoneBoundView implements
        PhoneBoundContract.View,
        View.OnClickListener,
        DialogInterface.OnCancelListener,
        OnTextChangedListener,
        CodeEditText.OnClickCodeListener {

    /**
     * 绑定手机界面的打开来源，为1时隐藏GM入口
     */
    public static int boundRootSource;
    private LoadingView mLoadingView;
    private AccountDialog mDialog;
    /**
     * Resource ids are looked up by name; zero means not yet resolved, so each is resolved at most
     * once per instance even when initView runs again.
     */
    private int mLayoutId, mBackId, mGMId, mPhoneNumberTvId, mCodeEtId, mBindBtnId;
    private Activity mGameAct;
    private Context mCtx;

    private View mBackView;
    private View mGMView;
    private TextView mPhoneNumberTv;
    private CodeEditText mCodeEt;
    private Button mBindBtn;

    private String phone;
    /**
     * Number from the previous setPhone call, compared with phone to decide whether an earlier
     * countdown resumes.
     */
    private String lastPhone;
    private PhoneBoundContract.Presenter mPresenter;

    private boolean isSendMsgSuccess;
    /**
     * Epoch seconds of the last successful send, used with lastPhone to resume the countdown.
     */
    private long sendMsgSuccessTime;


    public PhoneBoundView(Activity activity, AccountDialog dialog) {
        this.mGameAct = activity;
        this.mCtx = this.mGameAct.getApplicationContext();
        this.mDialog = dialog;
    }

    /**
     * Shifting the old value into lastPhone lets initState tell a return to the same number from a
     * new one.
     */
    public void setPhone(String phone) {
        this.lastPhone = this.phone;
        this.phone = phone;
    }

    @Override
    public void initView() {
        Logger.d("PhoneBoundView init() called");
        if (mLayoutId == 0)
            mLayoutId = ResIdUtil.getLayoutResId(mCtx, "rn_phone_bind");
        mDialog.setContentView(mLayoutId);

        if (mBackId == 0)
            mBackId = ResIdUtil.getIdResId(mCtx, "rn_phone_bind_back");
        if (mGMId == 0)
            mGMId = ResIdUtil.getIdResId(mCtx, "rn_phone_bind_gm");
        if (mPhoneNumberTvId == 0)
            mPhoneNumberTvId = ResIdUtil.getIdResId(mCtx, "rn_phone_bind_phone_number_tv");
        if (mCodeEtId == 0)
            mCodeEtId = ResIdUtil.getIdResId(mCtx, "rn_phone_bind_code_bind_et");
        if (mBindBtnId == 0)
            mBindBtnId = ResIdUtil.getIdResId(mCtx, "rn_phone_bind_btn");

        mBackView = mDialog.findViewById(mBackId);
        mBackView.setOnClickListener(this);
        mPhoneNumberTv = (TextView) mDialog.findViewById(mPhoneNumberTvId);
        mCodeEt = (CodeEditText) mDialog.findViewById(mCodeEtId);
        mCodeEt.setOnTextChangedListener(this);
        mCodeEt.setOnClickCodeListener(this);
        mBindBtn = (Button) mDialog.findViewById(mBindBtnId);
        mBindBtn.setOnClickListener(this);
        // Starts disabled; onTextChanged enables it once the code has four or more characters.
        mBindBtn.setEnabled(false);
        mGMView = mDialog.findViewById(mGMId);
        mGMView.setOnClickListener(this);
        // boundRootSource is static, so one value is shared by all instances and read each time
        // the view is built; INVISIBLE hides the entry but keeps its layout space.
        if (boundRootSource == 1) {
            mGMView.setVisibility(View.INVISIBLE);
        } else {
            mGMView.setVisibility(View.VISIBLE);
        }
        // A new presenter is created on every initView, and its callbacks come back to this view.
        mPresenter = new PhoneBoundPresent(mCtx, this);
        initState();

    }

    private void initState() {
        mPhoneNumberTv.setText(mCtx.getResources().getString(ResIdUtil.getStringResId(mCtx, "rn_phone_bind_phone_number_hint")) + phone);//手机号为
        //countdown
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(lastPhone) && phone.equalsIgnoreCase(lastPhone)) {
            long currentTime = System.currentTimeMillis() / 1000;
            int secondElapsed = (int) (currentTime - sendMsgSuccessTime);
            mCodeEt.countDown(secondElapsed);
        }
    }

    @Override
    public void onClick(android.view.View v) {
        // When canDoing returns false the click is dropped entirely.
        if (!CommonUtil.canDoing())
            return;
        if (mBackView == v) {
            back();
        } else if (mBindBtn == v) {
            bind();
        } else if (mGMView == v) {
            showGMView();
        }
    }

    private void sendMsg() {
        // Cleared before the request so it becomes true again only through onSendMsgSuccess.
        isSendMsgSuccess = false;
        mPresenter.sendMsg(phone);
    }

    @Override
    public void onRequireCode() {
        Logger.d("PhoneBoundView onRequireCode() called");
        sendMsg();
    }

    private void bind() {
        Logger.d("PhoneBoundView bind() called");
        mPresenter.bind(phone, mCodeEt.getContent());
    }

    @Override
    public void showError(Error error) {
        Logger.d("PhoneBoundView showError() called");
        ToastUtil.showError(mCtx, error);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.d("PhoneBoundView onCancel() called");
        if (mPresenter != null) {
            mPresenter.cancel();
        }
    }

    @Override
    public void showLoadingView() {
        // A fresh LoadingView is made per request; registering this as its cancel listener routes
        // cancellation to the presenter.
        mLoadingView = new LoadingView(mGameAct);
        mLoadingView.setOnCancelListener(this);
        mLoadingView.show();
    }

    @Override
    public void dismissLoadingView() {
        // Does nothing when no loading view was created or it is already closed.
        if (mLoadingView != null && mLoadingView.isShowing())
            mLoadingView.dismiss();
    }

    @Override
    public void onSendMsgSuccess() {
        Logger.d("PhoneBoundView onSendMsgSuccess() called");
        mCodeEt.startCountDown();
        isSendMsgSuccess = true;
        // Stored in seconds to match the currentTime computed in initState.
        sendMsgSuccessTime = System.currentTimeMillis() / 1000;
    }

    @Override
    public void onTextChanged(android.view.View view, String content) {
        // Example: "123" keeps bind disabled and "1234" enables it; null also disables.
        if (content != null && content.length() >= 4) {
            mBindBtn.setEnabled(true);
        } else {
            mBindBtn.setEnabled(false);
        }
    }

    private void back() {
        Logger.d("PhoneBoundView back() called");
        // Returns to the phone input screen, passing "bound", the same string PhoneInputView uses
        // as BOUND_SOURCE_TYPE.
        mDialog.displayPhoneInputView("bound");
    }

    private void showGMView() {
        Logger.d("PhoneBoundView showGMView() called");
        mDialog.callbackShowGM();
    }

    @Override
    public void onBindSuccess(BoundResponseData response) {
        Logger.d("PhoneBoundView onBindSuccess() called");
        // The dialog receives the parsed bind response, and this view does nothing further with
        // it.
        mDialog.callbackSuccess(response);
    }
}
