/*
 * Shows the logged-in account name and the state of each account setting, and lets the user bind
 * QQ or WeChat to the account. Taps on the password, info, phone and GM rows are passed to the
 * host activity through OnSelectedListener. Taps on the QQ and WeChat rows start a third-party
 * login through RnTpLoginActivity, then send the returned token to the server in a
 * TpBoundRequestData. The login start, the asynchronous callbacks and the loading dialog's cancel
 * handler share two fields. TpType selects the binding path and the row to update, and
 * isReqeustCancelled makes late callbacks be dropped once the dialog is cancelled.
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
import android.widget.TextView;

import com.rn.sdk.RNCallback;
import com.rn.sdk.RNCode;
import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.User;
import com.rn.sdk.entity.request.TpBoundRequestData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.entity.response.TpBoundResponseData;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.model.RnTpLoginActivity;
import com.rn.sdk.util.CommonUtil;
import com.rn.sdk.util.CurrentLoginUserUtil;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.ResIdUtil;
import com.rn.sdk.util.ToastUtil;
import com.rn.sdk.util.UserInfoUtil;
import com.rn.sdk.widget.LoadingView;
import com.rn.sdk.widget.SettingView;
import com.rn.sdk.widget.TitleView;

import org.json.JSONObject;

/**
 * 账户管理界面
 */
public class AccountManageFragment extends Fragment implements
        TitleView.OnBackListener, SettingView.OnIconClickListener,
        DialogInterface.OnCancelListener {
    /**
     * Application context cached by getFragmentContext on first use.
     */
    private Context context;

    private TitleView rnTitleView;
    private TextView usernameTextView;
    private SettingView rnSettingViewForSetPwd;
    private SettingView rnSettingViewForInfo;
    private SettingView rnSettingViewForChangePhone;
    private SettingView rnSettingViewForGM;
    private SettingView rnSettingViewBindQQ;
    private SettingView rnSettingViewBindWX;

    private OnSelectedListener mCallback;
    private TaskExecutor executor;
    private LoadingView mLoadingView;

    /**
     * Gets the host activity's application context once and reuses it, so the first call must
     * happen while the fragment is attached and getActivity() is non-null.
     */
    private Context getFragmentContext() {
        if (null == context) {
            context = getActivity().getApplicationContext();
        }

        return context;
    }

    //登录方式标记，qq|wx
    private volatile String TpType = "";

    /**
     * One callback serves both QQ and WeChat logins and does not carry the provider, so
     * handleTpLoginResult relies on TpType having been set before the login began.
     */
    private RNCallback tpLoginCallback = new RNCallback() {
        @Override
        public void onCompleted(int errorCode, String msg, Object data) {
            handleTpLoginResult(errorCode, msg, data);
        }
    };

    // 请求是否取消了
    private volatile boolean isReqeustCancelled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("AccountManageFragment.onCreateView called");
        // Layout and view ids are looked up by resource name at runtime through ResIdUtil, so the
        // names must match the resources packaged with the host app.
        View view = inflater.inflate(ResIdUtil.getLayoutResId(getFragmentContext(), "rn_user_center_account_manage"), container, false);
        rnTitleView = (TitleView) view.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_account_manage_title"));
        rnTitleView.setOnBackListener(this);
        usernameTextView = (TextView) view.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_account_manage_username_tv"));

        rnSettingViewForSetPwd = (SettingView) view.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_account_manage_setpwd_view"));
        rnSettingViewForInfo = (SettingView) view.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_account_manage_info_view"));
        rnSettingViewForChangePhone = (SettingView) view.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_account_manage_change_phone_view"));
        rnSettingViewBindQQ = (SettingView) view.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_account_manage_qq_view"));
        rnSettingViewBindWX = (SettingView) view.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_account_manage_wx_view"));
        rnSettingViewForGM = (SettingView) view.findViewById(ResIdUtil.getIdResId(getFragmentContext(), "rn_user_center_account_manage_gm_view"));

        // All six rows report to this fragment, and onClick tells them apart by comparing view
        // references.
        rnSettingViewForSetPwd.setOnIconClickListener(this);
        rnSettingViewForInfo.setOnIconClickListener(this);
        rnSettingViewForChangePhone.setOnIconClickListener(this);
        rnSettingViewBindQQ.setOnIconClickListener(this);
        rnSettingViewBindWX.setOnIconClickListener(this);
        rnSettingViewForGM.setOnIconClickListener(this);

        // Fills the name and row states from the stored user before the view is returned;
        // onHiddenChanged repeats this.
        showPhone();
        showIsSetting();

        return view;
    }

    private void showPhone() {
        String usernameHint = getResources().getString(ResIdUtil.getStringResId(getFragmentContext(), "rn_user_center_account_manage_current_phone"));
        String username = CurrentLoginUserUtil.getName(getFragmentContext());
        String hint = usernameHint + username;
        usernameTextView.setText(hint);
    }

    private void showIsSetting() {
        User mUser = CurrentLoginUserUtil.getUser(getFragmentContext());
        // Each row is marked finished by the matching user flag. The info, QQ and WeChat rows are
        // also disabled once done so they cannot be started again, while the password row stays
        // enabled.
        rnSettingViewForSetPwd.finishSetting(mUser.haspwd());
        rnSettingViewForInfo.finishSetting(mUser.isverify());
        rnSettingViewForInfo.setEnabled(!mUser.isverify());

        rnSettingViewBindQQ.finishSetting(mUser.isLinkedToQQ());
        rnSettingViewBindQQ.setEnabled(!mUser.isLinkedToQQ());

        rnSettingViewBindWX.finishSetting(mUser.isLinkedToWX());
        rnSettingViewBindWX.setEnabled(!mUser.isLinkedToWX());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement OnSelectedListener the exception is only printed
            // and mCallback stays null, so every navigation call below does nothing.
            mCallback = (OnSelectedListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d("AccountManageFragment onHiddenChanged called, hidden : " + hidden);
        showPhone();
        showIsSetting();
    }

    @Override
    public void onClick(View v) {
        // The click is ignored entirely whenever CommonUtil.canDoing() returns false.
        if (!CommonUtil.canDoing()) {
            return;
        }

        if (rnSettingViewForSetPwd == v) {
            showSetPwdView();
        } else if (rnSettingViewForInfo == v) {
            showInfoView();
        } else if (rnSettingViewForChangePhone == v) {
            showChangePhoneView();
        } else if (rnSettingViewBindQQ == v) {
            linkedToQQ();
        } else if (rnSettingViewBindWX == v) {
            linkedToWx();
        } else if (rnSettingViewForGM == v) {
            showGMView();
        }
    }

    private void linkedToQQ() {
        doQqLogin();
    }

    private void linkedToWx() {
        doWxLogin();
    }

    /**
     * 执行QQ登录操作
     */
    private void doQqLogin() {
        // TpType must be set before the login starts because the shared callback reads it. The
        // cancel flag is reset so that a cancel from an earlier attempt does not swallow this
        // result.
        TpType = "qq";
        showLoadingView();

        isReqeustCancelled = false;
        RnTpLoginActivity.doQQLogin(getActivity(), tpLoginCallback);
    }

    /**
     * 执行微信登录操作
     */
    private void doWxLogin() {
        TpType = "wx";
        showLoadingView();

        isReqeustCancelled = false;
        RnTpLoginActivity.doWXLogin(getActivity(), tpLoginCallback);
    }

    /**
     * For example, errorCode OK with TpType "wx" uses data.toString() as the access token, and OK
     * with "qq" treats data as a JSONObject. CANCEL ends quietly, and any other code toasts msg.
     * OK with null data only dismisses the loading view.
     */
    private void handleTpLoginResult(int errorCode, String msg, Object data) {
        // After a dialog cancel the result is discarded; the dialog is already gone, so nothing
        // needs dismissing.
        if (isReqeustCancelled) {
            //如果请求被取消了,则不再后续处理
            return;
        }

        dismissLoadingView();
        switch (errorCode) {
            case RNCode.OK:
                if ("wx".equalsIgnoreCase(TpType)) {
                    //微信登录成功
                    if (null != data) {
                        bindWithWx(data.toString());
                    }
                } else if ("qq".equalsIgnoreCase(TpType)) {
                    //QQ登录成功
                    if (null != data) {
                        // The QQ path requires the login result to be a JSONObject; any other type
                        // throws ClassCastException here.
                        bindWithQq((JSONObject) data);
                    }
                }
                break;

            case RNCode.CANCEL:
                //登录取消不提示错误
                break;

            default:
                //其他的登录错误
                showErrorMsg(msg);
                break;
        }
    }

    /**
     * 用微信授权登录获得的accessToken去服务器绑定账号
     *
     * @param accessToken 微信授权登录获得的accessToken
     */
    private void bindWithWx(final String accessToken) {
        Logger.d("bindWithWx() called");

        // The third argument differs between the two binding paths ("12" here, "13" in bindWithQq)
        // and is passed to the request unchanged.
        TpBoundRequestData requestData = new TpBoundRequestData(getFragmentContext(), accessToken, "12");
        // Kept in a field so onCancel can cancel this request while it is running.
        executor = new TaskExecutor(requestData);

        // A fresh loading dialog covers the network step, since handleTpLoginResult already
        // dismissed the one shown during login.
        showLoadingView();

        isReqeustCancelled = false;
        executor.execute(new TaskExecutor.Callback() {
            @Override
            public void onCompleted(NetworkResponse networkResponse) {
                // The dialog is closed before handling, and handleBindResponse itself returns
                // early if the user cancelled meanwhile.
                dismissLoadingView();
                handleBindResponse(networkResponse);
            }
        });
    }

    /**
     * 用QQ授权登录获得的相关信息去服务器绑定账号
     *
     * @param jsonObject QQ授权登录获得的相关信息
     */
    private void bindWithQq(JSONObject jsonObject) {
        Logger.d("bindWithQq() called");

        if (null == jsonObject) {
            return;
        }

        // Binding goes ahead only when ret is 0 and the token is non-empty. A missing ret defaults
        // to -1, so {"access_token":"x"} alone is dropped, and so is any failure, without a
        // message.
        int ret = jsonObject.optInt("ret", -1);
        String accessToken = jsonObject.optString("access_token", "");
        if (ret == 0 && !TextUtils.isEmpty(accessToken)) {
            TpBoundRequestData requestData = new TpBoundRequestData(getFragmentContext(), accessToken, "13");
            executor = new TaskExecutor(requestData);

            showLoadingView();

            isReqeustCancelled = false;
            executor.execute(new TaskExecutor.Callback() {
                @Override
                public void onCompleted(NetworkResponse networkResponse) {
                    dismissLoadingView();
                    handleBindResponse(networkResponse);
                }
            });
        }
    }

    /**
     * Checks run in order: cancelled, then null response (shown as -404 "Network Error"), then
     * transport failure, then ResponseChecker on the parsed body. A reply with no error but an
     * empty openid changes nothing.
     */
    private void handleBindResponse(NetworkResponse response) {
        if (isReqeustCancelled) {
            // 请求取消了，不做后续处理
            return;
        }

        if (null == response) {
            showError(new Error(-404, "Network Error"));
            return;
        } else if (!response.isSuccess()) {
            showError(response.getError());
            return;
        }

        TpBoundResponseData data = new TpBoundResponseData(response.getResponse());
        Error error = ResponseChecker.check(data);
        if (null != error) {
            //有错误发生
            showError(error);
        } else {
            //正常返回
            if (!TextUtils.isEmpty(data.getOpenId())) {
                //绑定成功
                int bindSuccessHintId = ResIdUtil.getStringResId(getFragmentContext(), "rn_user_center_account_bind_success_hint");
                // The success hint goes through showErrorMsg, which simply shows the text as a
                // toast.
                showErrorMsg(getFragmentContext().getString(bindSuccessHintId));

                User mUser = CurrentLoginUserUtil.getUser(getFragmentContext());
                // TpType still holds the provider chosen when the login started, and it picks
                // which openid field and which row are updated.
                if ("wx".equalsIgnoreCase(TpType)) {
                    //微信绑定成功
                    mUser.setWxOpenId(data.getOpenId());

                    rnSettingViewBindWX.finishSetting(true);
                    rnSettingViewBindWX.setEnabled(false);
                } else if ("qq".equalsIgnoreCase(TpType)) {
                    //QQ绑定成功
                    mUser.setQqOpenId(data.getOpenId());

                    rnSettingViewBindQQ.finishSetting(true);
                    rnSettingViewBindQQ.setEnabled(false);
                }

                // 保存用户信息
                CurrentLoginUserUtil.saveUser(getFragmentContext(), mUser);
                // The updated user is written to both the current-login store and the user-info
                // store so both reflect the new binding.
                UserInfoUtil.saveUser(getFragmentContext(), mUser);
            }
        }
    }

    /**
     * 显示错误信息
     */
    public void showError(Error error) {
        // A null error is ignored, so callers may pass response errors without checking them.
        if (null == error) {
            return;
        }
        ToastUtil.showError(getFragmentContext(), error);
    }

    /**
     * 显示提示信息
     */
    public void showErrorMsg(String message) {
        if (null == message) {
            return;
        }
        ToastUtil.show(getFragmentContext(), message);
    }

    /**
     * Runs when the loading dialog is cancelled. The flag is set first so any login or bind result
     * that arrives later is ignored. Only a network request held in executor is actually
     * cancelled; a third-party login keeps running and its result is dropped by the flag.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        try {
            // 加载对话框取消
            isReqeustCancelled = true;
            if (null != executor) {
                executor.cancel(true);
                executor = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 显示加载view
     */
    public void showLoadingView() {
        // A new dialog is created on each call and replaces the stored reference, so
        // dismissLoadingView only closes the most recent one.
        mLoadingView = new LoadingView(getActivity());
        mLoadingView.setOnCancelListener(this);
        mLoadingView.show();
    }

    /**
     * 移除加载view
     */
    public void dismissLoadingView() {
        // Does nothing when no dialog has been created or the last one is already closed.
        if (null != mLoadingView && mLoadingView.isShowing()) {
            mLoadingView.dismiss();
        }
    }

    @Override
    public void onBack(View v) {
        if (null != mCallback) {
            mCallback.onAccountManageBack();
        }
    }

    private void showSetPwdView() {
        Logger.d("AccountManageFragment showSetPwdView() called");
        if (null != mCallback) {
            mCallback.onSetPwdSelected();
        }
    }

    private void showInfoView() {
        Logger.d("AccountManageFragment showInfoView() called");
        if (null != mCallback) {
            mCallback.onInfoSelected();
        }
    }

    private void showChangePhoneView() {
        Logger.d("AccountManageFragment showChangePhoneView() called");
        if (null != mCallback) {
            mCallback.onChangePhoneSelected();
        }
    }

    private void showGMView() {
        Logger.d("AccountManageFragment showGMView() called");
        if (null != mCallback) {
            mCallback.onGMSelected();
        }
    }

    /**
     * Navigation contract that the host activity is expected to implement; onAttach casts the
     * activity to it.
     */
    public interface OnSelectedListener {
        /**
         * 关闭账户管理界面
         */
        void onAccountManageBack();

        /**
         * 选择设置密码操作
         */
        void onSetPwdSelected();

        /**
         * 选择去完善信息操作
         */
        void onInfoSelected();

        /**
         * 选择去更换手机号操作
         */
        void onChangePhoneSelected();

        /**
         * 点击GM模块
         */
        void onGMSelected();
    }
}
