/*
 * Shows the change-phone entry screen: a hint followed by the current account name in red, a back
 * action and a button that starts the change. Both actions go to the host activity through
 * OnSelectedListener, which is cast from the activity in onAttach. The text is rebuilt on every
 * visibility change so it follows the stored account name.
 */
package com.rn.sdk.model.usercenter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rn.sdk.util.CurrentLoginUserUtil;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.ResIdUtil;
import com.rn.sdk.util.TextViewMultiColorUtil;
import com.rn.sdk.widget.TitleView;

/**
 * 更换手机界面
 */
public class ChangePhoneFragment extends Fragment implements TitleView.OnBackListener, View.OnClickListener {
    public static final String USER_NAME = "username";
    private Context context;

    private TitleView rnTitleView;
    private TextView usernameTextView;
    private Button changeBtn;
    private OnSelectedListener mCallback;

    /**
     * Gets the application context once and caches it, so the first call must come while
     * getActivity() is non-null.
     */
    private Context getFragmentContext() {
        if (null == context) {
            context = getActivity().getApplicationContext();
        }

        return context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResIdUtil.getLayoutResId(getFragmentContext(), "rn_user_center_change_phone"), container, false);
        rnTitleView = (TitleView) view.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_change_phone_title"));
        rnTitleView.setOnBackListener(this);
        usernameTextView = (TextView) view.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_change_phone_tv"));
        changeBtn = (Button) view.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_change_phone_btn"));

        // The button is the only view that sends clicks to this fragment's onClick.
        changeBtn.setOnClickListener(this);

        showPhone();
        return view;
    }

    private String getPhone() {
        // The value labelled as the phone is the stored login name from CurrentLoginUserUtil.
        return CurrentLoginUserUtil.getName(getFragmentContext());
    }

    private void showPhone() {
        String phone = getPhone();
        int[] colors = {Color.BLACK, Color.RED};
        // Strings and colors pair by index: the hint is drawn black and the account name red.
        String[] stringArray = {getResources().getString(ResIdUtil.getStringResId(getFragmentContext(), "rn_user_center_change_phone_hint")), phone};
        TextViewMultiColorUtil.setMultiColor(usernameTextView, colors, stringArray);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d("ChangePhoneFragment onHiddenChanged called, hidden : " + hidden);

        showPhone();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement OnSelectedListener, the failure is only printed
            // and mCallback stays null, which makes back and the button do nothing.
            mCallback = (OnSelectedListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBack(View v) {
        if (null != mCallback) {
            mCallback.onChangePhoneBack();
        }
    }

    /**
     * Pressing the button hands control to the host activity's verify-change step; this fragment
     * does no verification itself.
     */
    private void showVerifyChangeView() {
        Logger.d("ChangePhoneFragment showVerifyChangeView() called");
        if (null != mCallback) {
            mCallback.onVerifyChangeSelected();
        }
    }

    @Override
    public void onClick(View v) {
        if (changeBtn == v) {
            showVerifyChangeView();
        }
    }

    public interface OnSelectedListener {
        /**
         * 退出更换手机操作
         */
        void onChangePhoneBack();

        /**
         * 登录方式变更操作
         */
        void onVerifyChangeSelected();
    }
}
