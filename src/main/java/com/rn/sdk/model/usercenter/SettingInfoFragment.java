/*
 * Shows the logged-in user's phone in a prompt, lets the user request a verification code for it,
 * and hands the typed code to the host activity. Clicks on the code button go to
 * SettingInfoPresent, which sends the request and calls back into this fragment to show or dismiss
 * a loading dialog, report an error, or mark success. The requireSuccess flag and non-empty input
 * together gate the next button. The flag is set only by onSendMsgSuccess and cleared each time
 * the fragment is hidden or shown. The host activity must implement OnSelectedListener to receive
 * back and confirm events.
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

public class SettingInfoFragment extends Fragment implements TitleView.OnBackListener, View.OnClickListener, OnTextChangedListener, SettingInfoContract.View, DialogInterface.OnCancelListener {

    private Context context;
    /**
     * True once a code request has succeeded since the fragment was last hidden or shown; the next
     * button stays disabled while it is false.
     */
    private boolean requireSuccess;
    private TitleView rnTitleView;
    private TextView usernameTextView;
    private CodeButton rnCodeButton;
    private IconEditText rnIconEditText;
    private Button nextButton;
    private LoadingView mLoadingView;
    /**
     * Host activity cast in onAttach; stays null if the activity does not implement
     * OnSelectedListener, and then back and next clicks do nothing.
     */
    private OnSelectedListener mCallback;
    private SettingInfoPresent mPresenter;


    public interface OnSelectedListener {
        void onSetInfoBack();
        void onSetInfoConfirmSelected(String code);
    }

    /**
     * Caches the application context on first use. The first call needs the fragment attached,
     * because getActivity() returns null otherwise.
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
        // Layout and view ids are looked up by resource name at runtime rather than through
        // generated R constants.
        View view = inflater.inflate(ResIdUtil.getLayoutResId(getFragmentContext(), "rn_user_center_set_info"), container, false);
        rnTitleView = (TitleView) view.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_set_info_title"));
        rnTitleView.setOnBackListener(this);
        usernameTextView = (TextView) view.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_set_info_username_tv"));
        rnCodeButton = (CodeButton) view.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_set_info_code_btn"));
        rnCodeButton.setOnClickListener(this);
        rnIconEditText = (IconEditText) view.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_set_info_code_et"));
        rnIconEditText.setOnTextChangedListener(this);
        rnIconEditText.setFocus();
        nextButton = (Button) view.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_set_info_next_btn"));
        nextButton.setOnClickListener(this);
        // Starts disabled until a code has been sent and text has been entered; see onTextChanged.
        nextButton.setEnabled(false);
        showPhone();
        mPresenter = new SettingInfoPresent(getFragmentContext(), this);
        return view;
    }

    /**
     * The current login user's name is used as the phone number, both in the prompt and in the
     * code request.
     */
    private String getPhone(){
        return CurrentLoginUserUtil.getName(getFragmentContext());
    }
    private void showPhone() {
        String phone = getPhone();
        // Colors pair with the three text pieces by index, so only the phone in the middle is
        // drawn red.
        int[] colors = {Color.BLACK, Color.RED, Color.BLACK};
        String[] text = {getResources().getString(ResIdUtil.getStringResId(getFragmentContext(), "rn_user_center_set_info_hint1")),
                phone,
                getResources().getString(ResIdUtil.getStringResId(getFragmentContext(), "rn_user_center_set_info_hint2"))};
        TextViewMultiColorUtil.setMultiColor(usernameTextView, colors, text);
    }


    /**
     * Runs on both hide and show. It re-reads the phone, clears the typed code, stops the
     * countdown and resets requireSuccess, so a new code must be requested before next is enabled
     * again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d("SettingInfoFragment onHiddenChanged called, hidden : " + hidden);
        showPhone();
        rnIconEditText.cleanContent();
        rnCodeButton.cancelCountDown();
        requireSuccess = false;
    }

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
            mCallback.onSetInfoBack();
        }
    }

    @Override
    public void onClick(View view) {
        if (rnCodeButton == view) {
            requireCode();
        } else if (nextButton == view) {
            showSetInfoConfirmView();
        }
    }

    private void requireCode() {
        Logger.d("SettingInfoFragment requireCode() is called");
        // Recreates the presenter if it is missing, so a click never reaches a null presenter.
        if (mPresenter == null) {
            mPresenter = new SettingInfoPresent(getFragmentContext(), this);
        }
        mPresenter.requireCode(getPhone());
    }

    private void showSetInfoConfirmView() {

        Logger.d("SettingInfoFragment showSetInfoConfirmView() is called");
        if (mCallback != null) {
            // Passes the typed code to the host as is; the only check before this is the next
            // button's enabled state.
            mCallback.onSetInfoConfirmSelected(rnIconEditText.getContent());
        }
    }

    @Override
    public void onTextChanged(View view, String text) {
        // Example: with requireSuccess false, typing 1234 keeps next disabled. After a successful
        // send, the next edit that leaves the field non-empty enables it.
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

    /**
     * Builds a new dialog for each request. Cancelling it reaches onCancel, which aborts the
     * running request.
     */
    @Override
    public void showLoadingView() {
        mLoadingView = new LoadingView(getActivity());
        mLoadingView.setOnCancelListener(this);
        mLoadingView.show();
    }

    @Override
    public void dismissLoadingView() {
        // Guarded so the call does nothing when no dialog exists or it was already cancelled.
        if (mLoadingView != null && mLoadingView.isShowing()) {
            mLoadingView.dismiss();
        }
    }

    @Override
    public void onSendMsgSuccess() {
        Logger.d("SettingInfoFragment onSendMsgSuccess() is called");
        // Set before the countdown starts; onTextChanged reads this flag on the next edit.
        requireSuccess = true;
        rnCodeButton.startCountDown();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.d("SettingInfoFragment onCancel() is called");
        // The presenter's cancel acts only if a request has been started.
        if (mPresenter != null) {
            mPresenter.cancel();
        }
    }
}
