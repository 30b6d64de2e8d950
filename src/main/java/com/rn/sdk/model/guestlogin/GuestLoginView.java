/*
 * Drives the guest login screen inside an account dialog. initView puts the layout into the
 * dialog, resolves view ids by name, wires each clickable view to this listener and creates the
 * presenter. Clicks then either start a guest login through the presenter or hand control back to
 * the dialog to switch screens, open customer service or cancel. The presenter calls back to show
 * or hide a loading view, show errors as toasts, or pass successful login data to the dialog.
 * Cancelling the loading view cancels the login request.
 */
package com.rn.sdk.model.guestlogin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.rn.sdk.dialog.AccountDialog;
import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.ResIdUtil;
import com.rn.sdk.util.ToastUtil;
import com.rn.sdk.widget.LoadingView;

public class GuestLoginView implements GuestLoginContract.View, View.OnClickListener, DialogInterface.OnCancelListener{
    private Context mCtx;
    private Activity mGameAct;
    private AccountDialog mDialog;
    private GuestLoginContract.Presenter mPresenter;
    private LoadingView mLoadingView;

    private static final String TOKEN_INVALID_SOURCE_TYPE = "token_invalid";

    private View mBackView;
    private View mGuestLoginImageView;
    private View mPhoneLoginImageView;
    private TextView cusTv;
    private TextView otherTv;

    /**
     * Resource ids are resolved by name on the first initView and cached; 0 means not yet
     * resolved, so later initView calls skip the lookup.
     */
    private int mLayoutId;
    private int mBackId;
    private int mGuestId;
    private int mPhoneId;
    private int mCusId;
    private int mOtherId;

    private String sourceType;

    /**
     * Read only by back(); set it before the back button is pressed to choose where back leads.
     */
    public void setSourceType(String sourceType){
        this.sourceType = sourceType;
    }

    public GuestLoginView(Activity act, AccountDialog dialog) {
        this.mGameAct = act;
        this.mCtx = mGameAct.getApplicationContext();
        this.mDialog = dialog;
    }

    @Override
    public void initView(){
        Logger.d("GuestLoginView init() called");
        if(mLayoutId == 0) {
            mLayoutId = ResIdUtil.getLayoutResId(mCtx, "rn_guest_login");
        }
        mDialog.setContentView(mLayoutId);

        if(mBackId == 0) {
            mBackId = ResIdUtil.getIdResId(mCtx, "rn_guest_login_back");
        }
        if(mGuestId == 0) {
            mGuestId = ResIdUtil.getIdResId(mCtx, "rn_guest_login_guest_login_view");
        }
        if(mPhoneId == 0) {
            mPhoneId = ResIdUtil.getIdResId(mCtx, "rn_guest_login_phone_login_view");
        }
        if(mCusId == 0) {
            mCusId = ResIdUtil.getIdResId(mCtx, "rn_guest_login_customer_tv");
        }
        if(mOtherId == 0) {
            mOtherId = ResIdUtil.getIdResId(mCtx, "rn_guest_login_other_login_tv");
        }

        cusTv = mDialog.findViewById(mCusId);
        cusTv.setOnClickListener(this);

        otherTv = mDialog.findViewById(mOtherId);
        otherTv.setOnClickListener(this);

        mBackView = mDialog.findViewById(mBackId);

        mGuestLoginImageView = mDialog.findViewById(mGuestId);
        mPhoneLoginImageView = mDialog.findViewById(mPhoneId);
        mBackView.setOnClickListener(this);
        mGuestLoginImageView.setOnClickListener(this);
        mPhoneLoginImageView.setOnClickListener(this);
        // Each initView call creates a new presenter, replacing any earlier one.
        mPresenter = new GuestLoginPresent(mCtx, this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the ones found in initView; a click on any other
        // view is ignored.
        if(mBackView == v){
            back();
        }else if(mGuestLoginImageView == v){
            launchGuestLogin();
        }else if(mPhoneLoginImageView == v){
            launchPhoneLogin();
        } else if (cusTv == v) {
            mDialog.callbackShowGM();
        } else if (otherTv == v) {
            launchThirdPartyLogin();
        }
    }

    private void launchPhoneLogin(){
        Logger.d("GuestLoginView.launchPhoneLogin() called");
        mDialog.displayPhoneInputView("guest");
    }

    private void launchGuestLogin(){
        Logger.d("GuestLoginView.launchGuestLogin() called");
        if(mPresenter != null){
            mPresenter.login();
        }
    }

    private void launchThirdPartyLogin(){
        Logger.d("GuestLoginView.launchThirdPartyLogin() called");
        mDialog.displayTpLoginView();
    }

    private void back(){
        Logger.d("GuestLoginView.back() called");
        // When the screen was opened because a token became invalid, back returns to the
        // switch-login screen instead of cancelling the whole login flow.
        if(TOKEN_INVALID_SOURCE_TYPE.equals(sourceType)){
            mDialog.displaySwitchLoginView();
        }else{
            mDialog.callbackCancel();
        }
    }

    @Override
    public void showError(Error error) {
        Logger.d("GuestLoginView.showError() called, error : " + error);
        ToastUtil.showError(mCtx, error);
    }

    @Override
    public void onLoginSuccess(LoginResponseData data) {
        Logger.d("GuestLoginView.onLoginSuccess() called");
        mDialog.callbackSuccess(data);
    }

    @Override
    public void showLoadingView() {
        // Any loading view still showing is dismissed first, so repeated calls leave only one on
        // screen.
        dismissLoadingView();
        mLoadingView = new LoadingView(mGameAct);
        mLoadingView.setOnCancelListener(this);
        mLoadingView.show();
    }

    @Override
    public void dismissLoadingView() {
        // The reference is cleared only when the loading view was showing; otherwise it is kept
        // and no dismiss is attempted.
        if(mLoadingView != null && mLoadingView.isShowing()){
            mLoadingView.dismiss();
            mLoadingView = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if(mPresenter != null){
            mPresenter.cancelLogin();
        }
    }
}
