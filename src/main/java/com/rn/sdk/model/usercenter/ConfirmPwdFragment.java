/*
 * Collects a new password for the logged-in account and submits it together with a verification
 * code passed in through setCode. The fragment is the View half of ConfirmPwdContract. A tap on
 * the confirm button creates a LoadingView, then asks ConfirmPwdPresent to set the password for
 * the current login name. The presenter drives the loading dialog and reports back through
 * showError or onSetPwdSuccess. Navigation results go to the host activity through
 * OnSelectedListener, and cancelling the loading dialog cancels the running request.
 */
package com.rn.sdk.model.usercenter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rn.sdk.util.CurrentLoginUserUtil;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.RegExpUtil;
import com.rn.sdk.util.ResIdUtil;
import com.rn.sdk.util.ToastUtil;
import com.rn.sdk.widget.IconEditText;
import com.rn.sdk.widget.LoadingView;
import com.rn.sdk.widget.OnTextChangedListener;
import com.rn.sdk.widget.TitleView;

public class ConfirmPwdFragment extends Fragment implements TitleView.OnBackListener,
        View.OnClickListener, OnTextChangedListener, ConfirmPwdContract.View,
        DialogInterface.OnCancelListener, IconEditText.OnIconClickListener {

    private Context context;
    private OnSelectedListener mCallback;
    private TitleView rnTitleView;
    private IconEditText rnIconEditText;
    private Button confirmBtn;
    private LoadingView mLoadingView;
    private ConfirmPwdPresent mPresenter;
    private String code;

    /**
     * Stores the application context on the first call and returns it after that; the fragment
     * must be attached to an activity at that first call.
     */
    private Context getFragmentContext() {
        if (context == null) {
            context = getActivity().getApplicationContext();
        }
        return context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View viewContainer = inflater.inflate(ResIdUtil.getLayoutResId(getFragmentContext(),
                "rn_user_center_confirm_pwd"), container, false);


        rnTitleView = (TitleView) viewContainer.findViewById(ResIdUtil.getIdResId(
                getFragmentContext(), "rn_user_center_confirm_pwd_title"));

        rnIconEditText = (IconEditText) viewContainer.findViewById(ResIdUtil.getIdResId(getFragmentContext(),
                "rn_user_center_confirm_pwd_et"));

        confirmBtn = (Button) viewContainer.findViewById(ResIdUtil.getIdResId(getFragmentContext(),
                "rn_user_center_confirm_pwd_btn"));

        rnTitleView.setOnBackListener(this);
        confirmBtn.setOnClickListener(this);
        // Starts disabled; onTextChanged enables it only once the typed text passes
        // RegExpUtil.matchPwd.
        confirmBtn.setEnabled(false);
        rnIconEditText.setOnTextChangedListener(this);
        rnIconEditText.setOnIconClickListener(this);
        rnIconEditText.setFocus();


        // The presenter keeps this fragment as its view; confirmSetPwd and onCancel create a new
        // one if this field is null.
        mPresenter = new ConfirmPwdPresent(getFragmentContext(), this);

        return viewContainer;
    }

    /**
     * Must be called before the confirm button is tapped, since confirmSetPwd sends whatever value
     * this field holds at that moment.
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The current login name is sent as the phone number of the request.
     */
    private String getPhone() {
        return CurrentLoginUserUtil.getName(getFragmentContext());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnSelectedListener; otherwise the exception is only
            // printed, mCallback stays null, and back and success events do nothing.
            mCallback = (OnSelectedListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBack(View v) {
        if (mCallback != null) {
            mCallback.onConfirmPwdBack();
        }
    }

    @Override
    public void onClick(View v) {
        if (confirmBtn == v) {
            confirmSetPwd();
        }
    }

    private void confirmSetPwd() {
        Logger.d("ConfirmPwdFragment requireCode() is called");
        if (mPresenter == null) {
            mPresenter = new ConfirmPwdPresent(getFragmentContext(), this);
        }
        // The dialog must exist before setPwd runs, because the presenter calls showLoadingView
        // first and that does nothing while mLoadingView is null. A new dialog is made for each
        // tap, so cancelling it reaches onCancel for the current request.
        mLoadingView = new LoadingView(getActivity());
        mLoadingView.setOnCancelListener(this);
        mPresenter.setPwd(getPhone(), code, rnIconEditText.getContent());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d("ConfirmPwdFragment onHiddenChanged called, hidden : " + hidden);
        // Clears the typed password both when the fragment is hidden and when it is shown again,
        // so an earlier entry does not carry over.
        rnIconEditText.cleanContent();
    }

    @Override
    public void onTextChanged(View v, String content) {
        // For example, an empty string keeps the button disabled without calling matchPwd; a
        // non-empty string enables it only if matchPwd returns true.
        if (!TextUtils.isEmpty(content) && content.length() > 0 && RegExpUtil.matchPwd(content)) {
            confirmBtn.setEnabled(true);
        } else {
            confirmBtn.setEnabled(false);
        }
    }

    @Override
    public void showError(com.rn.sdk.entity.Error error) {
        ToastUtil.showError(getFragmentContext(), error);
    }

    @Override
    public void initView() {

    }

    @Override
    public void showLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.show();
        }
    }

    @Override
    public void dismissLoadingView() {
        // The presenter calls this for every completed request, so both a missing dialog and one
        // that is already closed are tolerated.
        if (mLoadingView != null && mLoadingView.isShowing()) {
            mLoadingView.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.d("ConfirmPwdFragment onCancel() is called");
        if (mPresenter == null) {
            mPresenter = new ConfirmPwdPresent(getFragmentContext(), this);
        }
        // Stops the task held by the presenter's executor; it does nothing if no request has been
        // started.
        mPresenter.cancel();
    }

    @Override
    public void onSetPwdSuccess() {
        Logger.d("ConfirmPwdFragment onSetPwdSuccess() called");
        if (mCallback != null) {
            mCallback.onConfirmPwdSuccess();
        }
    }

    @Override
    public void onLeftIconClick(View v) {

    }

    @Override
    public void onRightIconClick(View v) {
        // The right icon switches the field between hidden and visible password text.
        rnIconEditText.togglePasswordTextShow();
    }

    /**
     * Implemented by the host activity. It is told when the title bar's back is pressed, and on
     * success after the presenter has stored the user as having a password.
     */
    public interface OnSelectedListener {
        void onConfirmPwdBack();
        void onConfirmPwdSuccess();
    }
}
