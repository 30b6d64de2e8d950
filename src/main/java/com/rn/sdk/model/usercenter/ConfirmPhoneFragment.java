/*
 * Runs the phone-change screen. The code button checks the phone against RegExpUtil.matchPhone and
 * asks ConfirmPhonePresent to send a code, and a successful send starts the button's countdown.
 * Next is enabled only while the phone matches and the code is non-empty, and it submits both
 * values for the change. A loading dialog covers each request, and cancelling it cancels the
 * request. Back and success go to the host activity's OnSelectedListener.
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

import com.rn.sdk.util.Logger;
import com.rn.sdk.util.RegExpUtil;
import com.rn.sdk.util.ResIdUtil;
import com.rn.sdk.util.ToastUtil;
import com.rn.sdk.widget.CodeButton;
import com.rn.sdk.widget.IconEditText;
import com.rn.sdk.widget.LoadingView;
import com.rn.sdk.widget.OnTextChangedListener;
import com.rn.sdk.widget.TitleView;

public class ConfirmPhoneFragment extends Fragment implements
        TitleView.OnBackListener,
        View.OnClickListener,
        OnTextChangedListener,
        ConfirmPhoneContract.View,
        DialogInterface.OnCancelListener {
    private Context context;
    private IconEditText rnIconPhoneEditText;
    private IconEditText rnIconCodeEditText;
    private TitleView rnTitleView;
    private CodeButton rnCodeButton;
    private Button nextButton;
    private LoadingView mLoadingView;
    private boolean requireSuccess;
    private OnSelectedListener mCallback;

    /**
     * Caches the application context on first use, which needs the fragment attached; later calls
     * reuse it.
     */
    private Context getFragmentContext() {
        if (context == null) {
            context = getActivity().getApplicationContext();
        }
        return context;
    }

    /**
     * The host activity must implement this; onAttach casts the activity to it.
     */
    public interface OnSelectedListener{
        void onConfirmPhoneBack();
        void onConfirmPhoneSuccess();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(
                ResIdUtil.getLayoutResId(getFragmentContext(), "rn_user_center_confirm_phone"),
                container, false);
        rnTitleView = (TitleView) v.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_confirm_phone_title"));
        rnTitleView.setOnBackListener(this);

        rnIconPhoneEditText = (IconEditText) v.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_confirm_phone_phone_et"));
        rnIconPhoneEditText.setOnTextChangedListener(this);
        rnIconPhoneEditText.setFocus();

        rnIconCodeEditText = (IconEditText) v.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_confirm_phone_code_et"));
        rnIconCodeEditText.setOnTextChangedListener(this);

        rnCodeButton = (CodeButton) v.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_confirm_phone_code_btn"));
        rnCodeButton.setOnClickListener(this);

        nextButton = (Button) v.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_confirm_phone_btn"));
        nextButton.setOnClickListener(this);
        // Stays disabled until onTextChanged finds a valid phone and a non-empty code.
        nextButton.setEnabled(false);

        mPresenter = new ConfirmPhonePresent(getFragmentContext(),this);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // On a failed cast mCallback stays null, so back and success events are dropped.
            mCallback = (OnSelectedListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d("ConfirmPhoneFragment onHiddenChanged called, hidden : " + hidden);

        // 界面显示或隐藏的时候，把所有输入框的值清空
        rnIconPhoneEditText.cleanContent();
        rnIconCodeEditText.cleanContent();

        // 取消已有的倒计时
        rnCodeButton.cancelCountDown();

        requireSuccess = false;
    }

    @Override
    public void initView() {

    }

    @Override
    public void onBack(View view) {
        if (null != mCallback) {
            mCallback.onConfirmPhoneBack();
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener and are told apart by identity.
        if (rnCodeButton == v) {
            requireCode();
        } else if (nextButton == v) {
            changePhone();
        }
    }


    private void changePhone()
    {
        Logger.d("ConfirmPhoneFragment changePhone() is called");

        if (null == mPresenter) {
            mPresenter = new ConfirmPhonePresent(getFragmentContext(),this);
        }
        // The phone is sent as entered. nextButton can only be enabled while it matches the phone
        // pattern.
        mPresenter.changePhone(rnIconPhoneEditText.getContent(), rnIconCodeEditText.getContent());
    }

    private void requireCode()
    {
        Logger.d("ConfirmPhoneFragment requireCode() is called");

        if (null == mPresenter) {
            mPresenter = new ConfirmPhonePresent(getFragmentContext(),this);
        }

        String phone = rnIconPhoneEditText.getContent();
        // Checks for null before matching, and sends a trimmed phone.
        if (null != phone && RegExpUtil.matchPhone(phone)) {
            mPresenter.requireCode(phone.trim());
        } else {
            // 如果手机号为空或格式不正确，使用Toast显示错误消息
            int id = ResIdUtil.getStringResId(getFragmentContext(), "rn_err_102");
            // An id of 0 or less is treated as not found, and no message is shown.
            if (id > 0) {
                String msg = getFragmentContext().getString(id);
                if (null != msg ) {
                    ToastUtil.show(getFragmentContext(), msg);
                }
            }
        }
    }

    private ConfirmPhonePresent mPresenter;

    /**
     * Ignores its arguments and rereads both fields, so either field's change re-evaluates the
     * button. Example: a matching phone with code "" disables it, and the same phone with code
     * "1234" enables it.
     */
    @Override
    public void onTextChanged(View view, String content) {

        String phone = rnIconPhoneEditText.getContent();
        String code = rnIconCodeEditText.getContent();
        if (RegExpUtil.matchPhone(phone) && (!TextUtils.isEmpty(code))){
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void showError(com.rn.sdk.entity.Error error) {
        ToastUtil.showError(getFragmentContext(), error);
    }

    @Override
    public void showLoadingView() {
        // A new dialog is made for each request, with this fragment as its cancel listener.
        mLoadingView = new LoadingView(getActivity());
        mLoadingView.setOnCancelListener(this);
        mLoadingView.show();
    }

    @Override
    public void dismissLoadingView() {
        // Does nothing when no dialog exists or it is already closed.
        if (null != mLoadingView && mLoadingView.isShowing()) {
            mLoadingView.dismiss();
        }
    }

    @Override
    public void onSendMsgSuccess() {
        Logger.d("ConfirmPhoneFragment onSendMsgSuccess() is called");
        requireSuccess = true;
        // Countdown starts only after the server accepts the send request.
        rnCodeButton.startCountDown();
    }

    @Override
    public void onChangePhoneSuccess() {
        Logger.d("ConfirmPhoneFragment onSendMsgSuccess() is called");
        if (null != mCallback) {
            mCallback.onConfirmPhoneSuccess();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.d("ConfirmPhoneFragment onCancel() is called");
        if (null == mPresenter) {
            mPresenter = new ConfirmPhonePresent(getFragmentContext(), this);
        }
        // Stops only the presenter's most recent request.
        mPresenter.cancel();
    }
}
