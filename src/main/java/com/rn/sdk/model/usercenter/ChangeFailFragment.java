/*
 * Shows the failed phone-change verification screen: a hint followed by the current account name
 * in red, with a back action and a customer-service icon. Both actions are forwarded to the host
 * activity through OnSelectedListener, which is obtained in onAttach. The text is rebuilt whenever
 * the fragment's visibility changes, so it follows the stored account name.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.rn.sdk.util.CurrentLoginUserUtil;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.ResIdUtil;
import com.rn.sdk.util.TextViewMultiColorUtil;
import com.rn.sdk.widget.TitleView;

/**
 * 更换手机验证失败界面
 */
public class ChangeFailFragment extends Fragment implements TitleView.OnBackListener, View.OnClickListener {
    private Context context;

    private TitleView rnTitleView;
    private TextView usernameTextView;
    private ImageView gmIv;
    private OnSelectedListener mCallback;

    /**
     * Gets the application context on first use and caches it; this requires the fragment to be
     * attached at that moment.
     */
    private Context getFragmentContext() {
        if (null == context) {
            context = getActivity().getApplicationContext();
        }

        return context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResIdUtil.getLayoutResId(getFragmentContext(), "rn_user_center_change_fail"), container, false);
        rnTitleView = (TitleView) view.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_change_fail_title"));
        usernameTextView = (TextView) view.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_change_fail_username_tv"));
        gmIv = (ImageView) view.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_change_fail_gm_iv"));

        rnTitleView.setOnBackListener(this);
        gmIv.setOnClickListener(this);
        showPhone();
        return view;
    }

    private void showPhone() {
        String phone = getPhone();
        // Colors pair with the strings by index, so the hint is drawn black and the account name
        // red.
        int[] colors = {Color.BLACK, Color.RED};
        String[] stringArray = {getResources().getString(ResIdUtil.getStringResId(getFragmentContext(), "rn_user_center_verify_change_hint")), phone};
        TextViewMultiColorUtil.setMultiColor(usernameTextView, colors, stringArray);
    }

    private String getPhone() {
        // The value shown as the phone is the stored login name from CurrentLoginUserUtil.
        return CurrentLoginUserUtil.getName(getFragmentContext());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d("ChangeFailFragment onHiddenChanged called, hidden : " + hidden);

        showPhone();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A ClassCastException is only printed, leaving mCallback null, so back and the icon
            // then do nothing.
            mCallback = (OnSelectedListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBack(View v) {
        if (null != mCallback) {
            mCallback.onChangeFailBack();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the customer-service icon is registered with this listener, so this is the only
        // view that reaches here.
        if (gmIv == v) {
            showGMView();
        }
    }

    private void showGMView() {
        Logger.d("ChangeFailFragment.showGMView() is called");
        if (null != mCallback) {
            mCallback.onGMSelected();
        }
    }

    public interface OnSelectedListener {
        /**
         * 退出更换手机登录操作
         */
        void onChangeFailBack();

        /**
         * 点击客服
         */
        void onGMSelected();
    }
}
