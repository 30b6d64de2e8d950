/*
 * Shows the logged-in user's phone, requests a verification code for it through SettingPwdPresent,
 * and passes the typed code to the host activity through OnSelectedListener. Unlike the info
 * screen, the loading dialog is built in requireCode before the presenter runs, and
 * showLoadingView only displays it. The presenter calls back showLoadingView, dismissLoadingView,
 * showError or onSendMsgSuccess. The requireSuccess flag, set on success and cleared on each hide
 * or show, gates the next button together with non-empty input.
 */
package com.rn.sdk.model.usercenter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rn.sdk.entity.Error;
import com.rn.sdk.util.CurrentLoginUserUtil;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.ResIdUtil;
import com.rn.sdk.util.TextViewMultiColorUtil;
import com.rn.sdk.util.ToastUtil;
import com.rn.sdk.widget.CodeButton;
import com.rn.sdk.widget.IconEditText;
import com.rn.sdk.widget.LoadingView;
import com.rn.sdk.widget.OnTextChangedListener;
import com.rn.sdk.widget.TitleView;

public class SettingPwdFragment extends Fragment implements TitleView.OnBackListener, View.OnClickListener, OnTextChangedListener, SettingPwdContract.View, DialogInterface.OnCancelListener {

    private Context context;
    /**
     * True after a successful code send, until the fragment is next hidden or shown.
     */
    private boolean requireSuccess;
    private TitleView rnTitleView;
    private TextView usernameTextView;
    private IconEditText rnIconEditText;
    private CodeButton rnCodeButton;
    private Button nextButton;
    private LoadingView mLoadingView;
    /**
     * Null when the host activity does not implement OnSelectedListener; back and next then have
     * no effect.
     */
    private OnSelectedListener mCallback;
    private SettingPwdPresent mPresenter;

    public interface OnSelectedListener {
        void onSetPwdBack();
        void onSetPwdConfirmSelected(String code);
    }

    /**
     * Caches the application context; the first call requires getActivity() to be non-null, that
     * is, an attached fragment.
     */
    private Context getFragmentContext() {
        if (context == null) {
            context = getActivity().getApplicationContext();
        }
        return context;
    }

    @Override
    public void initView() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResIdUtil.getLayoutResId(getFragmentContext(), "rn_user_center_set_pwd"), container, false);
        rnTitleView = (TitleView) view.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_set_pwd_title"));
        rnTitleView.setOnBackListener(this);
        usernameTextView = (TextView) view.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_set_pwd_username_tv"));
        rnIconEditText = (IconEditText) view.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_set_pwd_code_et"));
        rnIconEditText.setOnTextChangedListener(this);
        rnIconEditText.setFocus();
        rnCodeButton = (CodeButton) view.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_set_pwd_code_btn"));
        rnCodeButton.setOnClickListener(this);
        nextButton = (Button) view.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_set_pwd_next_btn"));
        nextButton.setOnClickListener(this);
        // Stays disabled until a code has been sent and the field is non-empty.
        nextButton.setEnabled(false);
        showPhone();
        mPresenter = new SettingPwdPresent(getFragmentContext(), this);
        return view;
    }

    /**
     * The login user's name serves as the phone number shown in the prompt and sent in the
     * request.
     */
    private String getPhone(){
        return CurrentLoginUserUtil.getName(getFragmentContext());
    }
    private void showPhone() {
        String phone = getPhone();
        // Three colors match three text pieces by index, which puts the phone, the middle piece,
        // in red.
        int[] colors = {Color.BLACK, Color.RED, Color.BLACK};
        String[] text = {getResources().getString(ResIdUtil.getStringResId(getFragmentContext(), "rn_user_center_set_pwd_title1")),
                phone,
                getResources().getString(ResIdUtil.getStringResId(getFragmentContext(), "rn_user_center_set_pwd_title2"))};
        TextViewMultiColorUtil.setMultiColor(usernameTextView, colors, text);
    }


    /**
     * Called on hide and on show alike. It refreshes the phone text, clears input, stops the
     * countdown and resets requireSuccess, so each visit needs a fresh code.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d("SettingPwdFragment onHiddenChanged called, hidden : " + hidden);
        showPhone();
        rnIconEditText.cleanContent();
        rnCodeButton.cancelCountDown();
        requireSuccess = false;
    }

    /**
     * A ClassCastException is only printed, leaving mCallback null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (OnSelectedListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBack(View view) {
        if (mCallback != null) {
            mCallback.onSetPwdBack();
        }
    }

    @Override
    public void onClick(View view) {
        if (rnCodeButton == view) {
            requireCode();
        } else if (nextButton == view) {
            showSetPwdConfirmView();
        }
    }

    private void requireCode() {
        Logger.d("SettingPwdFragment requireCode() is called");
        // Rebuilds the presenter if absent so the request can always be sent.
        if (mPresenter == null) {
            mPresenter = new SettingPwdPresent(getFragmentContext(), this);
        }
        // The dialog must exist before the presenter runs, because the presenter's first step is
        // showLoadingView, which calls show() on this field without a null check.
        mLoadingView = new LoadingView(getActivity());
        mLoadingView.setOnCancelListener(this);
        mPresenter.requireCode(getPhone());
    }

    private void showSetPwdConfirmView() {

        Logger.d("SettingPwdFragment showSetPwdConfirmView() is called");
        // Hands over the typed code unchanged; the enabled state of next is the only gate before
        // this.
        if (mCallback != null) {
            mCallback.onSetPwdConfirmSelected(rnIconEditText.getContent());
        }
    }

    @Override
    public void onTextChanged(View view, String text) {
        // Example: typing 5678 before any code was sent leaves next disabled. After
        // onSendMsgSuccess, any non-empty edit enables it.
        if (TextUtils.isEmpty(text) || text.length() <= 0 || !requireSuccess) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    @Override
    public void showError(Error error) {
        ToastUtil.showError(getFragmentContext(), error);
    }

    @Override
    public void showLoadingView() {
        // Depends on requireCode having assigned mLoadingView first.
        mLoadingView.show();
    }

    @Override
    public void dismissLoadingView() {
        // The check makes this a no-op if the dialog was never shown or was already cancelled.
        if (mLoadingView != null && mLoadingView.isShowing()) {
            mLoadingView.dismiss();
        }
    }

    @Override
    public void onSendMsgSuccess() {
        Logger.d("SettingPwdFragment onSendMsgSuccess() is called");
        requireSuccess = true;
        // onTextChanged fires only on edits, so text typed before the send succeeded would
        // otherwise leave next disabled. Example: the user types 1234, then the code arrives, and
        // next becomes enabled here.
        if (!TextUtils.isEmpty(rnIconEditText.getContent())) {
            nextButton.setEnabled(true);
        }
        rnCodeButton.startCountDown();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.d("SettingPwdFragment onCancel() is called");
        // Builds a presenter if none exists. A new presenter has no executor, so its cancel does
        // nothing.
        if (mPresenter == null) {
            mPresenter = new SettingPwdPresent(getFragmentContext(), this);
        }
        mPresenter.cancel();
    }
}
