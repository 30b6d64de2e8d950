/*
 * Shows the user center for a phone account: a fixed phone icon, the current login name, and
 * entries to switch account, manage the account, open the GM page and view pay orders. The name is
 * read from CurrentLoginUserUtil when the view is built and again whenever the fragment is hidden
 * or shown. Switching uses an AccountDialog that hides this fragment's view until its result
 * arrives, and success or logout is passed to the hosting UserCenterActivity. Back, account
 * management and GM selections go to the host through OnSelectedListener.
 */
package com.rn.sdk.model.usercenter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rn.sdk.RNCallback;
import com.rn.sdk.dialog.AccountDialog;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.model.RnPayOrderActivity;
import com.rn.sdk.model.UserCenterActivity;
import com.rn.sdk.util.CurrentLoginUserUtil;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.ResIdUtil;
import com.rn.sdk.widget.IconTextView;
import com.rn.sdk.widget.TitleView;

public class PhoneUserCenterFragment extends Fragment implements TitleView.OnBackListener, View.OnClickListener {

    private Context context;
    private View view;
    private TitleView rnTitleView;
    private OnSelectedListener mCallback;
    private IconTextView rnIconTextViewForGM, rnIconTextViewForAccountManage, rnIconTextViewForOrders;
    private Button switchButton;
    private TextView usernameTextView;
    private ImageView userIv;

    /**
     * Stores the application context on the first call; showPayOrdersActivity also reads the field
     * directly after calling this.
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
        final int layoutId = ResIdUtil.getLayoutResId(getFragmentContext(), "rn_phone_user_center");
        view = inflater.inflate(layoutId, container, false);
        final int titleId = ResIdUtil.getIdResId(getFragmentContext(), "rn_phone_user_center_title");
        rnTitleView = (TitleView) view.findViewById(titleId);
        rnTitleView.setOnBackListener(this);

        //show phoneIcon
        int userIvId = ResIdUtil.getIdResId(getFragmentContext(), "rn_phone_user_center_profile_iv");
        userIv = (ImageView) view.findViewById(userIvId);
        // Unlike the guest center, the icon does not depend on linked accounts and is always the
        // phone icon.
        userIv.setImageResource(ResIdUtil.getDrawableResId(getFragmentContext(), "rn_uc_phone_login_icon"));

        //show phone
        int usernameId = ResIdUtil.getIdResId(getFragmentContext(), "rn_phone_user_center_username_tv");
        usernameTextView = (TextView) view.findViewById(usernameId);

        // switch view
        int switchBtnId = ResIdUtil.getIdResId(getFragmentContext(), "rn_phone_user_center_switch_btn");
        switchButton = (Button) view.findViewById(switchBtnId);
        switchButton.setOnClickListener(this);

        int accountManageViewId = ResIdUtil.getIdResId(getFragmentContext(), "rn_phone_user_center_account_manage_view");
        rnIconTextViewForAccountManage = (IconTextView) view.findViewById(accountManageViewId);
        rnIconTextViewForAccountManage.setOnClickListener(this);

        int gmViewId = ResIdUtil.getIdResId(getFragmentContext(), "rn_phone_user_center_gm_view");
        rnIconTextViewForGM = (IconTextView) view.findViewById(gmViewId);
        rnIconTextViewForGM.setOnClickListener(this);

        // Needs usernameTextView, so it must stay after that lookup.
        showPhone();

        int orderViewId = ResIdUtil.getIdResId(getFragmentContext(), "rn_phone_user_center_get_orders_view");
        rnIconTextViewForOrders = (IconTextView) view.findViewById(orderViewId);
        rnIconTextViewForOrders.setOnClickListener(this);

        return view;
    }

    private void showPhone() {
        usernameTextView.setText(CurrentLoginUserUtil.getName(getFragmentContext()));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d("PhoneUserCenterFragment onHiddenChanged called, hidden : " + hidden);
        showPhone();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnSelectedListener; otherwise mCallback stays null
            // and back, GM and account-management taps do nothing.
            mCallback = (OnSelectedListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBack(View v) {
        Logger.d("PhoneUserCenterFragment onBack() called");
        if (mCallback != null) {
            mCallback.onPhoneUserCenterBack();
        }
    }

    @Override
    public void onClick(View v) {
        if (switchButton == v) {
            showSwitchView();
        } else if (rnIconTextViewForAccountManage == v) {
            showAccountManageView();
        } else if (rnIconTextViewForGM == v) {
            showGMView();
        } else if (rnIconTextViewForOrders == v) {
            showPayOrdersActivity();
        }
    }

    /**
     * Result codes: 0 passes the data as LoginResponseData to UserCenterActivity and leaves this
     * view hidden. -1, 6 and any other code make the view visible again, and 6 also reports
     * logout, only printing any exception from that call.
     */
    private void showSwitchView() {
        Logger.d("PhoneUserCenterFragment showSwitchView() called");
        AccountDialog dialog = new AccountDialog(getActivity(), new RNCallback() {
            @Override
            public void onCompleted(int resultCode, String message, Object data) {
                if (0 == resultCode) {//switch success
                    Logger.d("switch dialog success");
                    ((UserCenterActivity) getActivity()).callbackOnSwitchLoginSuccess((LoginResponseData) data);
                } else if (-1 == resultCode) {//cancel switch
                    Logger.d("switch dialog cancel");
                    view.setVisibility(View.VISIBLE);
                } else if (6 == resultCode) {//callback logout
                    Logger.d("switch dialog callback logout");
                    view.setVisibility(View.VISIBLE);
                    try {
                        ((UserCenterActivity) getActivity()).callbackOnLogout();
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
        dialog.setOP("switch");
        dialog.displaySwitchLoginView();
        dialog.show();
        // Hidden after the dialog is shown; only the dialog callback makes it visible again.
        view.setVisibility(View.GONE);
    }

    private void showAccountManageView() {
        if (mCallback != null) {
            mCallback.onAccountManageSelected();
        }
    }

    private void showGMView() {
        Logger.d("PhoneUserCenterFragment showGMView() called");
        if (mCallback != null) {
            OnSelectedListener callback = mCallback;
            callback.onGMSelected();
        }
    }

    private void showPayOrdersActivity() {
        Intent intent = new Intent(getFragmentContext(), RnPayOrderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK is needed because the intent is started from the application context, not an
        // activity.
        context.startActivity(intent);
    }

    /**
     * Implemented by the host activity and cast to in onAttach.
     */
    public interface OnSelectedListener {
        void onPhoneUserCenterBack();

        void onGMSelected();

        void onAccountManageSelected();
    }
}
