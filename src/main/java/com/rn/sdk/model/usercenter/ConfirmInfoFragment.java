/*
 * Runs the identity check screen, where the user enters an ID card number and a name. Confirm is
 * enabled only while both fields have text. Tapping it passes both values, with the code set
 * through setCode, to ConfirmInfoPresent. The presenter calls back through
 * ConfirmInfoContract.View to show or dismiss a loading dialog, report errors or signal success.
 * Cancelling that dialog cancels the running request, and back and success are forwarded to the
 * host activity's OnSelectedListener.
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
import com.rn.sdk.util.ResIdUtil;
import com.rn.sdk.util.ToastUtil;
import com.rn.sdk.widget.IconEditText;
import com.rn.sdk.widget.LoadingView;
import com.rn.sdk.widget.OnTextChangedListener;
import com.rn.sdk.widget.TitleView;

public class ConfirmInfoFragment extends Fragment implements
        TitleView.OnBackListener,
        View.OnClickListener,
        OnTextChangedListener,
        ConfirmInfoContract.View,
        DialogInterface.OnCancelListener
{
    private Context context;
    private IconEditText rnIconIdCardEditText;
    private IconEditText rnIconNameCardEditText;
    private TitleView rnTitleView;
    private Button confirmButton;
    private LoadingView mLoadingView;
    private OnSelectedListener mCallback;

    private String code;

    /**
     * Caches the application context on first use, so the first call needs the fragment attached
     * (getActivity() non-null); later calls reuse the cached value.
     */
    private Context getFragmentContext() {
        if (context == null) {
            context = getActivity().getApplicationContext();
        }
        return context;
    }

    /**
     * The host activity must implement this to receive back and success events; onAttach casts the
     * activity to it.
     */
    public interface OnSelectedListener{
        void onConfirmInfoBack();
        void onConfirmInfoSuccess();
    }


    /**
     * Layout and view ids are looked up by name through ResIdUtil, so these strings must match
     * resources in the app.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(
                ResIdUtil.getLayoutResId(getFragmentContext(), "rn_user_center_confirm_info"),
                container, false);
        rnTitleView = (TitleView) v.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_confirm_info_title"));
        rnTitleView.setOnBackListener(this);


        rnIconIdCardEditText = (IconEditText) v.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_confirm_info_id_et"));
        rnIconIdCardEditText.setOnTextChangedListener(this);
        rnIconIdCardEditText.setFocus();

        rnIconNameCardEditText = (IconEditText) v.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_confirm_info_name_et"));
        rnIconNameCardEditText.setOnTextChangedListener(this);

        confirmButton = (Button) v.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_confirm_info_btn"));
        confirmButton.setOnClickListener(this);
        // Stays disabled until onTextChanged sees both fields non-empty.
        confirmButton.setEnabled(false);

        // Created here so setInfo and onCancel normally find it ready; both still recreate it if
        // it is null.
        mPresenter = new ConfirmInfoPresent(getFragmentContext(),this);
        return v;
    }
    /**
     * Sent as the first argument of the presenter's setInfo; if it is never called, the request
     * carries null.
     */
    public void setCode(String code) {
        this.code = code;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement OnSelectedListener, the exception is only printed
            // and mCallback stays null, so onBack and onSetInfoSuccess do nothing.
            mCallback = (OnSelectedListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void onBack(View view) {
        if (null != mCallback) {
            mCallback.onConfirmInfoBack();
        }
    }

    @Override
    public void onClick(View v) {
        if (confirmButton == v) {
            setInfo();
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d("ConfirmInfoFragment onHiddenChanged called, hidden : " + hidden);

        // 界面显示或隐藏的时候，把所有输入框的值清空
        rnIconIdCardEditText.cleanContent();
        rnIconNameCardEditText.cleanContent();

        // 身份证号是界面第一个获得焦点的输入框
        rnIconIdCardEditText.setFocus();
    }

    private void setInfo()
    {
        Logger.d("ConfirmInfoFragment setInfo() is called");

        if (null == mPresenter) {
            mPresenter = new ConfirmInfoPresent(getFragmentContext(),this);
        }
        // Name goes before id to match the presenter's (code, name, id) order.
        mPresenter.setInfo(code, rnIconNameCardEditText.getContent(), rnIconIdCardEditText.getContent());
    }

    private ConfirmInfoPresent mPresenter;

    /**
     * Takes the new text for the field that changed and reads the other field's current content. A
     * view that is neither field leaves both empty and disables the button. Example: id "1" with
     * name "" keeps it disabled, and id "1" with name "A" enables it.
     */
    @Override
    public void onTextChanged(View view, String text) {

        String id = "";
        String name = "";

        if (view == rnIconIdCardEditText) {
            // 身份证号输入框的值发生变化
            id = text;
            name = rnIconNameCardEditText.getContent();
        } else if (view == rnIconNameCardEditText) {
            // 用户名输入框的值发生变化
            name = text;
            id = rnIconIdCardEditText.getContent();
        }

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
            confirmButton.setEnabled(false);
        }else
        {
            confirmButton.setEnabled(true);
        }
    }

    @Override
    public void showError(com.rn.sdk.entity.Error error) {
        ToastUtil.showError(getFragmentContext(), error);
    }

    @Override
    public void showLoadingView() {
        // A new dialog is made on each call, and this fragment is its cancel listener, so a user
        // cancel reaches onCancel.
        mLoadingView = new LoadingView(getActivity());
        mLoadingView.setOnCancelListener(this);
        mLoadingView.show();
    }

    @Override
    public void dismissLoadingView() {
        // Does nothing if no dialog was created yet or it is already closed.
        if (null != mLoadingView && mLoadingView.isShowing()) {
            mLoadingView.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.d("ConfirmInfoFragment onCancel() is called");
        if (null == mPresenter) {
            mPresenter = new ConfirmInfoPresent(getFragmentContext(), this);
        }
        // Stops the executor of the latest request, if there is one.
        mPresenter.cancel();
    }

    @Override
    public void onSetInfoSuccess() {
        Logger.d("ConfirmInfoFragment onSetInfoSuccess() is called");
        if (null != mCallback) {
            mCallback.onConfirmInfoSuccess();
        }
    }
}
