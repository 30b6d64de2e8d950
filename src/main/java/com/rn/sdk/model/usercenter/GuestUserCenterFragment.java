/*
 * Shows the user center for a guest account, with entries to switch account, bind a phone, open
 * the GM page and view pay orders. The header reflects the stored login user. QQ or WX links pick
 * a matching icon and hide the warning, while a plain guest keeps the warning and gets a hint
 * prefix before the name. Switch and bind open an AccountDialog and hide this fragment's whole
 * view while it is open. The dialog's result code decides whether the view comes back or the
 * hosting UserCenterActivity is notified. Back and GM selections go to the host through
 * OnSelectedListener.
 */
package com.rn.sdk.model.usercenter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rn.sdk.RNCallback;
import com.rn.sdk.dialog.AccountDialog;
import com.rn.sdk.entity.User;
import com.rn.sdk.entity.response.BoundResponseData;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.model.RnPayOrderActivity;
import com.rn.sdk.model.UserCenterActivity;
import com.rn.sdk.util.CurrentLoginUserUtil;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.ResIdUtil;
import com.rn.sdk.util.UserInfoUtil;
import com.rn.sdk.widget.IconTextView;
import com.rn.sdk.widget.TitleView;

public class GuestUserCenterFragment extends Fragment implements TitleView.OnBackListener, View.OnClickListener {

    private Context context;
    private View view;
    private TitleView rnTitleView;
    private OnSelectedListener mCallback;
    private Button switchButton;
    private IconTextView rnIconTextViewForGM, rnIconTextViewForBind, rnIconTextViewForOrders;
    private AccountDialog boundDialog;
    private View warningContainer;
    private ImageView userIv;
    private TextView usernameTextView;

    /**
     * Stores the application context on the first call; showPayOrdersActivity also reads the field
     * directly, relying on this method having run first.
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
        final int layoutId = ResIdUtil.getLayoutResId(getFragmentContext(), "rn_guest_user_center");
        view = inflater.inflate(layoutId, container, false);
        final int titleId = ResIdUtil.getIdResId(getFragmentContext(), "rn_guest_user_center_title");
        rnTitleView = (TitleView) view.findViewById(titleId);
        rnTitleView.setOnBackListener(this);

        //warn view
        int warnId = ResIdUtil.getIdResId(getFragmentContext(), "rn_guest_user_center_warn_container");
        warningContainer = view.findViewById(warnId);
        // Visible by default; the branches below hide it only for QQ- or WX-linked accounts.
        warningContainer.setVisibility(View.VISIBLE);

        User user = CurrentLoginUserUtil.getUser(getFragmentContext());

        int userIvId = ResIdUtil.getIdResId(getFragmentContext(), "rn_guest_user_center_profile_iv");
        userIv = (ImageView) view.findViewById(userIvId);

        int usernameId = ResIdUtil.getIdResId(getFragmentContext(), "rn_guest_user_center_username_tv");
        usernameTextView = (TextView) view.findViewById(usernameId);

        // Stays empty for QQ and WX accounts, so only an unlinked guest gets the hint string; for
        // example, a guest named g123 shows the hint text directly followed by g123.
        String prefix = "";

        // QQ is tested before WX, so an account linked to both shows the QQ icon.
        if (user.isLinkedToQQ()) {
            warningContainer.setVisibility(View.GONE);
            userIv.setImageResource(ResIdUtil.getDrawableResId(getFragmentContext(), "rn_qq_login_icon_s"));
        } else if (user.isLinkedToWX()) {
            warningContainer.setVisibility(View.GONE);
            userIv.setImageResource(ResIdUtil.getDrawableResId(getFragmentContext(), "rn_wx_login_icon_s"));
        } else {
            warningContainer.setVisibility(View.VISIBLE);
            userIv.setImageResource(ResIdUtil.getDrawableResId(getFragmentContext(), "rn_guest_login_icon_x"));
            prefix = getFragmentContext().getString(ResIdUtil.getStringResId(getFragmentContext(), "rn_login_success_hint1"));
        }

        usernameTextView.setText(prefix + user.getName());

        //switch
        int switchBtnId = ResIdUtil.getIdResId(getFragmentContext(), "rn_guest_user_center_switch_btn");
        switchButton = (Button) view.findViewById(switchBtnId);
        switchButton.setOnClickListener(this);

        int bindViewId = ResIdUtil.getIdResId(getFragmentContext(), "rn_guest_user_center_bind_view");
        rnIconTextViewForBind = (IconTextView) view.findViewById(bindViewId);
        rnIconTextViewForBind.setOnClickListener(this);

        int gmViewId = ResIdUtil.getIdResId(getFragmentContext(), "rn_guest_user_center_gm_view");
        rnIconTextViewForGM = (IconTextView) view.findViewById(gmViewId);
        rnIconTextViewForGM.setOnClickListener(this);

        int orderViewId = ResIdUtil.getIdResId(getFragmentContext(), "rn_guest_user_center_get_orders_view");
        rnIconTextViewForOrders = (IconTextView) view.findViewById(orderViewId);
        rnIconTextViewForOrders.setOnClickListener(this);

        return view;
    }

    @Override
    public void onBack(View v) {
        Logger.d("GuestUserCenterFragment onBack() called");
        if (mCallback != null) {
            mCallback.onGuestUserCenterBack();
        }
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
    public void onClick(View v) {
        if (switchButton == v) {
            showSwitchView();
        } else if (rnIconTextViewForBind == v) {
            showBindView();
        } else if (rnIconTextViewForGM == v) {
            showGMView();
        } else if (rnIconTextViewForOrders == v) {
            showPayOrdersActivity();
        }
    }

    private void showPayOrdersActivity() {
        Intent intent = new Intent(getFragmentContext(), RnPayOrderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Reads the context field directly; the getFragmentContext call one line up has set it.
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        context.startActivity(intent);
    }

    private void showSwitchView() {
        Logger.d("GuestUserCenterFragment showSwitchView() called");
        // Result codes: 0 passes the data as LoginResponseData to the host UserCenterActivity and
        // leaves this view hidden. -1, 6 and any other code make the view visible again, and 6
        // also reports logout to the host, with any exception from that call only printed.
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
        // Hidden after the dialog is shown; only the dialog callback above makes it visible again.
        view.setVisibility(View.GONE);
    }

    private void showBindView() {
        // Code 0 with non-null data updates the stored user and then notifies the host. Code 3
        // opens the GM page and leaves this view hidden. -1 and any other code, including 0 with
        // null data, make the view visible again.
        boundDialog = new AccountDialog(getActivity(), new RNCallback() {
            @Override
            public void onCompleted(int resultCode, String message, Object data) {
                Logger.d("bound result => [ code = " + resultCode + ", msg = " + message + "]");
                if (0 == resultCode && data != null) {
                    updateUserInfo((BoundResponseData) data);//update user info
                    ((UserCenterActivity) getActivity()).callbackOnBindSuccess((BoundResponseData) data);//callback bound
                } else if (3 == resultCode) {
                    showGMView();
                } else if (-1 == resultCode) {//cancel
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
        boundDialog.setOP("bound");
        boundDialog.displayPhoneInputView("bound");
        boundDialog.show();
        view.setVisibility(View.GONE);
    }

    /**
     * Turns the stored guest into a phone account: the bound phone becomes the name and "phone"
     * the type, written through both CurrentLoginUserUtil and UserInfoUtil. A null result or an
     * empty phone leaves both stores untouched.
     */
    private void updateUserInfo(BoundResponseData data) {
        Logger.d("GuestUserCenterFragment updateUserInfo() called");
        if (data == null) {
            return;
        }
        String phone = data.getPhone();
        if (!TextUtils.isEmpty(phone)) {
            Logger.d("bound phone is " + phone);
            User user = CurrentLoginUserUtil.getUser(getFragmentContext());
            user.setName(phone);
            user.setType("phone");
            //更新 User
            CurrentLoginUserUtil.saveUser(getFragmentContext(), user);
            UserInfoUtil.saveUser(getFragmentContext(), user);
        }
    }

    private void showGMView() {
        Logger.d("GuestUserCenterFragment showGMView() called");
        if (mCallback != null) {
            mCallback.onGMSelected();
        }
    }

    /**
     * Must be implemented by the host activity, which onAttach casts to this type.
     */
    public interface OnSelectedListener {
        void onGuestUserCenterBack();

        void onGMSelected();
    }
}
