/*
 * Shows the logged-in user's name after a hint, lets the user request a verification code, type it
 * in, and either continue or choose the "can't use this number" path. Network work goes to
 * VerifyChangePresent, which reports back through the VerifyChangeContract.View methods
 * implemented here (loading dialog, errors, code sent, code verified). Navigation results go to
 * the host activity through OnSelectedListener, which onAttach takes from the activity. The
 * fragment is hidden and shown rather than recreated, so onHiddenChanged resets the input, the
 * countdown and the requireSuccess flag on each toggle.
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
import android.widget.ImageView;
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

/**
 * The fragment itself is the listener for back, clicks, text changes, presenter results and
 * loading-dialog cancel, so every event is routed through the methods below.
 */
public class VerifyChangeFragment extends Fragment implements TitleView.OnBackListener, View.OnClickListener, OnTextChangedListener, VerifyChangeContract.View, DialogInterface.OnCancelListener {
    /**
     * Implemented by the host activity. onChangePhoneConfirmSelected receives the code text as
     * read when verification succeeds.
     */
    public interface OnSelectedListener {
        void onChangePhoneConfirmSelected(String code);
        void onChangeFailSelected();
        void onVerifyChangeBack();
    }

    /**
     * Application context, filled lazily by getFragmentContext and then reused.
     */
    private Context context;

    private TitleView rnTitleView;
    private TextView usernameTextView;
    private IconEditText rnIconEditText;
    private CodeButton rnCodeButton;
    private Button nextButton;
    private ImageView noUseIv;

    private LoadingView mLoadingView;
    private VerifyChangePresent mPresenter;

    private OnSelectedListener mCallback;

    /**
     * Set true once the server confirms a code was sent, and set back to false whenever the
     * fragment is hidden or shown.
     */
    private boolean requireSuccess;

    /**
     * Caches the application context rather than the activity, so it can be reused after the first
     * call. The first call must happen while attached, because getActivity() is null otherwise.
     */
    private Context getFragmentContext() {
        if(context == null) {
            context = getActivity().getApplicationContext();
        }
        return context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout and view ids are looked up by resource name through ResIdUtil at runtime, not
        // through generated R constants.
        View root = inflater.inflate(
                ResIdUtil.getLayoutResId(getFragmentContext(), "rn_user_center_verify_change"),
                container,
                false);

        rnTitleView = (TitleView)root.findViewById(
                ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_verify_change_title"));
        rnTitleView.setOnBackListener(this);

        usernameTextView = (TextView)root.findViewById(
                ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_verify_change_username_tv"));

        rnIconEditText = (IconEditText)root.findViewById(
                ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_verify_change_code_et"));
        rnIconEditText.setOnTextChangedListener(this);
        rnIconEditText.setFocus();

        rnCodeButton = (CodeButton)root.findViewById(
                ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_verify_change_code_btn"));
        rnCodeButton.setOnClickListener(this);

        nextButton = (Button)root.findViewById(
                ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_verify_change_next_btn"));
        nextButton.setOnClickListener(this);
        // Starts disabled, and onTextChanged enables it once the code field has content.
        nextButton.setEnabled(false);

        noUseIv = (ImageView)root.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_verify_not_use_iv"));
        noUseIv.setOnClickListener(this);

        // Created here, and recreated by requireCode, verifyChangePhone and onCancel if it is ever
        // null.
        mPresenter = new VerifyChangePresent(getFragmentContext(), this);

        // Must run after usernameTextView is bound, because showPhone writes into it.
        showPhone();

        return root;
    }

    private String getPhone() {
        return CurrentLoginUserUtil.getName(getFragmentContext());
    }

    /**
     * Builds a two-part label: the hint string in black followed by the user name in red. The
     * colors and strings arrays are paired by index.
     */
    private void showPhone() {
        String phone = getPhone();
        int[] colors = new int[]{Color.BLACK, Color.RED};
        String[] strings = new String[]{getResources().getString(ResIdUtil.getStringResId(getFragmentContext(), "rn_user_center_verify_change_hint")), phone};
        TextViewMultiColorUtil.setMultiColor(usernameTextView, colors, strings);
    }


    /**
     * Runs on both hide and show. It refreshes the name, empties the code field, stops any running
     * countdown and clears requireSuccess, so a returning user starts from a clean form.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d("VerifyChangeFragment onHiddenChanged called, hidden : " + hidden);
        showPhone();
        rnIconEditText.cleanContent();
        rnCodeButton.cancelCountDown();
        requireSuccess = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host does not implement OnSelectedListener, the cast throws. The exception is
        // only printed, mCallback stays null, and every later navigation callback is silently
        // skipped.
        try {
            mCallback = (OnSelectedListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void onBack(View v) {
        if (mCallback != null) {
            mCallback.onVerifyChangeBack();
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view is matched by reference against the three stored views.
        if (rnCodeButton == v) {
            requireCode();
        } else if (nextButton == v) {
            verifyChangePhone();
        } else if (noUseIv == v) {
            showChangeFailView();
        }

    }

    private void requireCode() {
        Logger.d("VerifyChangeFragment.requireCode() is called");
        if(mPresenter == null) {
            mPresenter = new VerifyChangePresent(getFragmentContext(), this);
        }

        // The code is requested for the current login name from CurrentLoginUserUtil, the same
        // value showPhone displays.
        mPresenter.requireCode(getPhone());
    }

    private void verifyChangePhone() {
        Logger.d("VerifyChangeFragment.verifyChangePhone() is called");
        if(mPresenter == null) {
            mPresenter = new VerifyChangePresent(getFragmentContext(), this);
        }

        // Sends the field's current text. The outcome arrives later through onverifyPhoneSuccess
        // or showError.
        mPresenter.verifyPhone(rnIconEditText.getContent());
    }

    private void showChangeFailView() {
        Logger.d("VerifyChangeFragment.showChangeFailView() is called");
        if (mCallback != null) {
            mCallback.onChangeFailSelected();
        }
    }


    @Override
    public void onTextChanged(View v, String content) {
        // Any non-empty text enables Next, for example "1". Clearing the field back to "" disables
        // it again.
        if (!TextUtils.isEmpty(content)) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void showError(Error errors) {
        ToastUtil.showError(getFragmentContext(), errors);
    }

    @Override
    public void showLoadingView() {
        // A new dialog is created on every call. dismissLoadingView only reaches the most recent
        // one held in mLoadingView.
        mLoadingView = new LoadingView(getActivity());
        // Cancelling the dialog leads to onCancel, which asks the presenter to cancel its running
        // task.
        mLoadingView.setOnCancelListener(this);
        mLoadingView.show();
    }

    @Override
    public void dismissLoadingView() {
        if (mLoadingView != null && mLoadingView.isShowing()) {
            mLoadingView.dismiss();
        }
    }

    @Override
    public void onSendMsgSuccess() {
        Logger.d("VerifyChangeFragment.onSendMsgSuccess() is called");
        // The countdown starts only after the server accepts the send request, not when the button
        // is tapped.
        requireSuccess = true;
        rnCodeButton.startCountDown();
    }

    @Override
    public void onverifyPhoneSuccess() {
        Logger.d("VerifyChangeFragment.onverifyPhoneSuccess() is called");
        if (mCallback != null) {
            // The code is read from the field at success time, not taken from the request that was
            // verified.
            mCallback.onChangePhoneConfirmSelected(rnIconEditText.getContent());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.d("VerifyChangeFragment.onCancel() is called");
        if (mPresenter == null) {
            mPresenter = new VerifyChangePresent(getFragmentContext(), this);
        }

        // Stops the task the presenter started most recently.
        mPresenter.cancel();
    }
}
