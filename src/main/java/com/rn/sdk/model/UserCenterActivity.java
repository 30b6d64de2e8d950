/*
 * Hosts the SDK's account screen: on start it queries the server for the current user's status,
 * merges the reply into the locally stored user, and then shows a guest or phone-user fragment
 * chosen by the user's type. After that, the fragments drive navigation through the listener
 * callbacks this activity implements. Each callback hides the current fragment and shows or adds
 * the next one, looked up by a fixed tag. Results go back to the caller through the static
 * callback set in launch(), and each exit path reports one RNCode and then finishes.
 */
package com.rn.sdk.model;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.rn.sdk.Constants;
import com.rn.sdk.RNCallback;
import com.rn.sdk.RNCode;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.User;
import com.rn.sdk.entity.request.QueryUserStatusRequestData;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.entity.response.QueryUserStatusResponseData;
import com.rn.sdk.entity.response.ResponseData;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.model.usercenter.AccountManageFragment;
import com.rn.sdk.model.usercenter.ChangeFailFragment;
import com.rn.sdk.model.usercenter.ChangePhoneFragment;
import com.rn.sdk.model.usercenter.ConfirmInfoFragment;
import com.rn.sdk.model.usercenter.ConfirmPhoneFragment;
import com.rn.sdk.model.usercenter.ConfirmPwdFragment;
import com.rn.sdk.model.usercenter.GuestUserCenterFragment;
import com.rn.sdk.model.usercenter.PhoneUserCenterFragment;
import com.rn.sdk.model.usercenter.SettingInfoFragment;
import com.rn.sdk.model.usercenter.SettingPwdFragment;
import com.rn.sdk.model.usercenter.VerifyChangeFragment;
import com.rn.sdk.util.CurrentLoginUserUtil;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.ResIdUtil;
import com.rn.sdk.util.SharedPreferenceUtil;
import com.rn.sdk.util.ToastUtil;
import com.rn.sdk.util.UserInfoUtil;
import com.rn.sdk.widget.LoadingView;

/**
 * One instance serves as the listener for every user-center fragment. Fragments are kept in the
 * FragmentManager and toggled with hide/show instead of being replaced, so a screen the user
 * returns to keeps its state.
 */
public class UserCenterActivity extends Activity implements PhoneUserCenterFragment.OnSelectedListener, AccountManageFragment.OnSelectedListener, GuestUserCenterFragment.OnSelectedListener, SettingPwdFragment.OnSelectedListener, ConfirmPwdFragment.OnSelectedListener, SettingInfoFragment.OnSelectedListener, ConfirmInfoFragment.OnSelectedListener, ChangePhoneFragment.OnSelectedListener, VerifyChangeFragment.OnSelectedListener,ChangeFailFragment.OnSelectedListener,ConfirmPhoneFragment.OnSelectedListener {

    public static final String USER_NAME = "user_name";
    public static final String CODE = "code";
    private static final String TAG_PHONE_USER_CENTER = "phone_user_center";
    private static final String TAG_ACCOUNT_MANAGE = "account_manage_fragment";
    private static final String TAG_SETTING_PWD = "setting_password_fragment";
    private static final String TAG_CONFIRM_PWD = "confirm_password_fragment";
    private static final String TAG_SETTING_INFO = "setting_info_fragment";
    private static final String TAG_CONFIRM_INFO = "confirm_info_fragment";
    private static final String TAG_CHANGE_PHONE = "change_phone_fragment";
    private static final String TAG_VERIFY_CHANGE = "verify_change_fragment";
    private static final String TAG_CONFIRM_CHANGE = "confirm_change_fragment";
    private static final String TAG_CHANGE_FAIL = "change_fail_fragment";
    /**
     * Static, so it outlives any single instance. launch() sets it, every finish path reads it,
     * onGMSelected hands it to the customer service screen, and the relaunch in onDestroy reuses
     * it.
     */
    public static RNCallback CALLBACK;

    private LoadingView mLoadingView = null;
    private TaskExecutor executor;
    /**
     * Volatile because it is written by the dialog cancel listener and by onDestroy, then read
     * when the query result arrives. Once it is true, a late response is dropped instead of
     * building fragments on a closing screen.
     */
    private volatile boolean isQueryCancelled;

    /**
     * Runs when the user dismisses the loading dialog during the status query. The flag is set
     * first so handleQueryUserStatusResponse ignores any result that still arrives. Cancelling the
     * executor then reports CANCEL and closes the screen.
     */
    DialogInterface.OnCancelListener queryCancelledListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            isQueryCancelled = true;

            if (null != executor) {
                executor.cancel(true);
                onCloseViewFinish();
            }
        }
    };



    /**
     * The caller's callback is stored before the activity starts, so it is in place by the time
     * onCreate runs. FLAG_ACTIVITY_NEW_TASK is required because the context may not be an
     * Activity; onDestroy passes the application context here, for example.
     */
    public static void launch(Context context, RNCallback callback) {
        Logger.d("UserCenterActivity launch() called");
        CALLBACK = callback;
        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("UserCenterActivity.onCreate() called");
        // The layout is resolved by name at runtime through ResIdUtil rather than through an R
        // constant. It must contain the container that getFragmentContainerId looks up.
        setContentView(ResIdUtil.getLayoutResId(getApplicationContext(), "rn_user_center"));
        // No fragment is added here; which center to show is decided only after the status query
        // completes.
        queryUserStatus();
    }

    private void queryUserStatus() {
        Logger.d("UserCenterActivity.queryUserStatus() called");
        // Resetting the flag lets a fresh query's result be handled even if an earlier one was
        // cancelled.
        isQueryCancelled = false;
        showLoadingView();
        // A new executor is created per query, and the field always points at the latest one, so
        // cancel paths stop that one.
        executor = new TaskExecutor(new QueryUserStatusRequestData(getBaseContext()));
        executor.execute(new TaskExecutor.Callback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                // The loading view is dismissed before the response is handled, so the dialog is
                // gone whether the result shows a fragment or finishes the screen.
                dismissLoadingView();
                handleQueryUserStatusResponse(response);
            }
        });
    }

    /**
     * Picks the user to display. Only a successful transport response whose content code equals
     * RESPONSE_CONTENT_SUCCESS and carries no error updates the stored user. Every other outcome,
     * including a null response, falls back to the user already stored.
     */
    private void handleQueryUserStatusResponse(NetworkResponse response) {
        //Not show any message
        if (isQueryCancelled) {
            return;
        }

        if (response != null && response.isSuccess()) {
            QueryUserStatusResponseData userStatus = new QueryUserStatusResponseData(response.getResponse());
            if(userStatus.code == Constants.RESPONSE_CONTENT_SUCCESS && userStatus.getError() == null){
                User user = CurrentLoginUserUtil.getUser(getBaseContext());
                // The verified flag is always overwritten from the server, while the open IDs
                // below change only when the server sends a non-empty value, so an empty field
                // keeps what was stored.
                user.setIsverify(userStatus.isVerified());
                if(!TextUtils.isEmpty(userStatus.qqOpenId)){
                    user.setQqOpenId(userStatus.qqOpenId);
                }
                if(!TextUtils.isEmpty(userStatus.wxOpenId)){
                    user.setWxOpenId(userStatus.wxOpenId);
                }
                // A non-empty phone turns the account into a phone account named by that number.
                // For example, a stored user of type "guest" whose status returns a phone leaves
                // here with type "phone", and initState then shows the phone user center.
                if(!TextUtils.isEmpty(userStatus.phone)){
                    user.setName(userStatus.phone);
                    user.setType("phone");
                }
                // The merged user is written to both stores before the UI is built, so fragments
                // that read the stored user see the updated values.
                CurrentLoginUserUtil.saveUser(getBaseContext(), user);
                UserInfoUtil.saveUser(getBaseContext(), user);
                initState(user);
            }else{
                initState(CurrentLoginUserUtil.getUser(getBaseContext()));
            }
        }else{
            initState(CurrentLoginUserUtil.getUser(getBaseContext()));
        }
    }



    private void showLoadingView() {
        // Any previous dialog is dismissed first, so the field tracks only one loading view.
        dismissLoadingView();
        mLoadingView = new LoadingView(this);
        mLoadingView.setOnCancelListener(queryCancelledListener);
        mLoadingView.show();
    }

    private void dismissLoadingView() {
        if (null == mLoadingView) {
            return;
        }

        // The reference is cleared only when the dialog was still showing; a dialog that is
        // already hidden stays referenced until the next show or dismiss call.
        if (mLoadingView.isShowing()) {
            mLoadingView.dismiss();
            mLoadingView = null;
        }
    }

    /**
     * The type string selects the screen. Only "guest" and "phone" are recognised; any other
     * value, including null, is reported as NOT_LOGIN and the screen closes.
     */
    private void initState(User user) {
        String userType = user.getType();
        if ("guest".equals(userType)) {
            Logger.d("current user is the guest user");
            showGuestUserCenter();
        } else if ("phone".equals(userType)) {
            Logger.d("current user is the phone user");
            showPhoneUserCenter();
        } else {
            Logger.d("cannot parse the current user, so finish UserCenterActivity");
            onNotLoginFinish();
        }
    }

    /**
     * Cached container view id. Zero or a negative value means "not resolved yet", so the lookup
     * repeats until ResIdUtil returns a positive id.
     */
    private int fragmentContainerId = 0;
    private int getFragmentContainerId() {
        if (fragmentContainerId <= 0) {
            fragmentContainerId = ResIdUtil.getIdResId(getBaseContext(), "rn_user_center_container");
        }

        return fragmentContainerId;
    }
    private void showGuestUserCenter() {
        GuestUserCenterFragment guestUserCenterFrag = new GuestUserCenterFragment();
        // The guest fragment is added without a tag; only its back callback reaches this activity,
        // and no path looks it up.
        getFragmentManager().beginTransaction().add(getFragmentContainerId(), guestUserCenterFrag).commit();
    }

    private void showPhoneUserCenter() {
        PhoneUserCenterFragment phoneUserCenterFrag = new PhoneUserCenterFragment();
        // Tagged because the account-manage callbacks find this fragment again to hide and show
        // it.
        getFragmentManager().beginTransaction().add(getFragmentContainerId(), phoneUserCenterFrag, TAG_PHONE_USER_CENTER).commit();
    }

    // call-back from guest user center
    @Override
    public void onGuestUserCenterBack() {
        Logger.d("UserCenterActivity onGuestUserCenterBack() is called");
        // Leaving the user center from the root fragment reports CANCEL to the caller.
        onCloseViewFinish();
    }

    // call-back from phone user center
    @Override
    public void onPhoneUserCenterBack() {
        Logger.d("UserCenterActivity onPhoneUserCenterBack() is called");
        onCloseViewFinish();
    }

    // call-back from phone user center
    @Override
    public void onAccountManageSelected() {
        Logger.d("UserCenterActivity onAccountManageSelected() called");
        // All forward steps follow one pattern: hide the current fragment, find the target by tag,
        // add it on the first visit or show it again on later visits, and commit the whole change
        // as one transaction.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(getFragmentManager().findFragmentByTag(TAG_PHONE_USER_CENTER));

        AccountManageFragment accountManageFrag = (AccountManageFragment) getFragmentManager().findFragmentByTag(TAG_ACCOUNT_MANAGE);
        if (accountManageFrag == null) {
            Logger.d("created it and add it");
            accountManageFrag = new AccountManageFragment();
            ft.add(getFragmentContainerId(), accountManageFrag, TAG_ACCOUNT_MANAGE);
        } else {
            Logger.d("show it");
            ft.show(accountManageFrag);
        }
        ft.commit();
    }

    // call-back from account manage fragment
    @Override
    public void onAccountManageBack() {
        Logger.d("UserCenterActivity onAccountManageBack() called");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Back steps reverse a forward step. The child is only hidden, not removed, so reopening
        // it later shows the same instance.
        ft.hide(getFragmentManager().findFragmentByTag(TAG_ACCOUNT_MANAGE));
        ft.show(getFragmentManager().findFragmentByTag(TAG_PHONE_USER_CENTER));
        ft.commit();
    }

    // call-back from account manager fragment
    @Override
    public void onGMSelected() {
        Logger.d("UserCenterActivity.onGMSelected() called");
        // Opens customer service on top of this screen without finishing it, so the user returns
        // here afterwards.
        Intent intent = new Intent(this, RnCustomerServiceActivity.class);
        intent.putExtra(RnCustomerServiceActivity.OPEN_SOURCE, RnCustomerServiceActivity.FROM_SOURCE_USER_CENTER);
        // The uid, role and server IDs come from values stored in SharedPreferences, not from the
        // current User object.
        String uid = SharedPreferenceUtil.getUserCenterUid(getBaseContext());
        String roleId = SharedPreferenceUtil.getUserCenterRoleId(getBaseContext());
        String serverId = SharedPreferenceUtil.getUserCenterServerId(getBaseContext());
        intent.putExtra("uid", uid);
        intent.putExtra("roleid", roleId);
        intent.putExtra("serverid", serverId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Passes the same callback on to the customer service screen.
        RnCustomerServiceActivity.RNCallbackRef = CALLBACK;
        startActivity(intent);
    }

    // call-back from account manage fragment
    @Override
    public void onSetPwdSelected() {
        Logger.d("UserCenterActivity onSetPwdSelected() called");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(getFragmentManager().findFragmentByTag(TAG_ACCOUNT_MANAGE));

        SettingPwdFragment settingPwdFrag = (SettingPwdFragment) getFragmentManager().findFragmentByTag(TAG_SETTING_PWD);
        if (settingPwdFrag == null) {
            Logger.d("settingPwdFrag is null, so init");
            settingPwdFrag = new SettingPwdFragment();
            ft.add(getFragmentContainerId(), settingPwdFrag, TAG_SETTING_PWD);
        } else {
            Logger.d("settingPwdFrag is not null");
            ft.show(settingPwdFrag);
        }
        ft.commit();
    }

    // call-back from setting pwd fragment
    @Override
    public void onSetPwdBack() {
        Logger.d("UserCenterActivity onSetPwdBack() called");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(getFragmentManager().findFragmentByTag(TAG_SETTING_PWD));
        ft.show(getFragmentManager().findFragmentByTag(TAG_ACCOUNT_MANAGE));
        ft.commit();
    }

    // call-back from setting password fragment
    @Override
    public void onSetPwdConfirmSelected(String code) {
        Logger.d("UserCenterActivity onSetPwdConfirmSelected() called");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(getFragmentManager().findFragmentByTag(TAG_SETTING_PWD));

        // The code is set on both branches, so a reused confirm fragment gets the latest value and
        // not the one from its first visit.
        ConfirmPwdFragment confirmPwdFrag = (ConfirmPwdFragment) getFragmentManager().findFragmentByTag(TAG_CONFIRM_PWD);
        if (confirmPwdFrag == null) {
            Logger.d("confirmPwdFrag is null, so init it");
            confirmPwdFrag = new ConfirmPwdFragment();
            confirmPwdFrag.setCode(code);
            ft.add(getFragmentContainerId(), confirmPwdFrag, TAG_CONFIRM_PWD);
        } else {
            Logger.d("confirmPwdFrag is not null");
            confirmPwdFrag.setCode(code);
            ft.show(confirmPwdFrag);
        }
        ft.commit();
    }

    // call-back from confirm pwd fragment
    @Override
    public void onConfirmPwdBack() {
        Logger.d("UserCenterActivity onConfirmPwdBack() called");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(getFragmentManager().findFragmentByTag(TAG_CONFIRM_PWD));
        ft.show(getFragmentManager().findFragmentByTag(TAG_SETTING_PWD));
        ft.commit();
    }

    // call-back from confirm pwd fragment
    @Override
    public void onConfirmPwdSuccess() {
        Logger.d("UserCenterActivity onConfirmPwdSuccess() called");
        // A successful confirmation skips the setting step and goes straight back to account
        // manage. The setting and confirm fragments both stay hidden in the manager.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(getFragmentManager().findFragmentByTag(TAG_CONFIRM_PWD));
        ft.show(getFragmentManager().findFragmentByTag(TAG_ACCOUNT_MANAGE));
        ft.commit();
    }

    // call-back from account manage fragment
    @Override
    public void onInfoSelected() {
        Logger.d("UserCenterActivity onInfoSelected() called");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(getFragmentManager().findFragmentByTag(TAG_ACCOUNT_MANAGE));

        SettingInfoFragment settingInfoFrag = (SettingInfoFragment) getFragmentManager().findFragmentByTag(TAG_SETTING_INFO);
        if (settingInfoFrag == null) {
            settingInfoFrag = new SettingInfoFragment();
            ft.add(getFragmentContainerId(), settingInfoFrag, TAG_SETTING_INFO);
        } else {
            ft.show(settingInfoFrag);
        }
        ft.commit();
    }

    // call-back from setting info fragment
    @Override
    public void onSetInfoBack() {
        Logger.d("UserCenterActivity onSetInfoBack() called");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(getFragmentManager().findFragmentByTag(TAG_SETTING_INFO));
        ft.show(getFragmentManager().findFragmentByTag(TAG_ACCOUNT_MANAGE));
        ft.commit();
    }

    // call-back from setting info fragment
    @Override
    public void onSetInfoConfirmSelected(String code) {
        Logger.d("UserCenterActivity onSetInfoConfirmSelected() called");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(getFragmentManager().findFragmentByTag(TAG_SETTING_INFO));

        // Same reuse rule as the password flow: the new code replaces any earlier one before the
        // fragment is shown.
        ConfirmInfoFragment confirmInfoFrag = (ConfirmInfoFragment) getFragmentManager().findFragmentByTag(TAG_CONFIRM_INFO);
        if (confirmInfoFrag == null) {
            confirmInfoFrag = new ConfirmInfoFragment();
            confirmInfoFrag.setCode(code);
            ft.add(getFragmentContainerId(), confirmInfoFrag, TAG_CONFIRM_INFO);
        } else {
            confirmInfoFrag.setCode(code);
            ft.show(confirmInfoFrag);
        }
        ft.commit();
    }

    // call-back from confirm info fragment
    @Override
    public void onConfirmInfoBack() {
        Logger.d("UserCenterActivity onConfirmInfoBack() called");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(getFragmentManager().findFragmentByTag(TAG_CONFIRM_INFO));
        ft.show(getFragmentManager().findFragmentByTag(TAG_SETTING_INFO));
        ft.commit();
    }

    // call-back from confirm info fragment
    @Override
    public void onConfirmInfoSuccess() {
        Logger.d("UserCenterActivity onConfirmInfoSuccess() called");
        // After a confirmed change the flow returns to account manage, not to the info-setting
        // step.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(getFragmentManager().findFragmentByTag(TAG_CONFIRM_INFO));
        ft.show(getFragmentManager().findFragmentByTag(TAG_ACCOUNT_MANAGE));
        ft.commit();
    }



    // call-back from account manage fragment
    @Override
    public void onChangePhoneSelected() {
        Logger.d("UserCenterActivity onChangePhoneSelected() called");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(getFragmentManager().findFragmentByTag(TAG_ACCOUNT_MANAGE));

        // First step of the phone change flow, which runs change phone, then verify change, and
        // then either confirm or fail.
        ChangePhoneFragment changePhoneFrag = (ChangePhoneFragment) getFragmentManager().findFragmentByTag(TAG_CHANGE_PHONE);
        if (changePhoneFrag == null) {
            changePhoneFrag = new ChangePhoneFragment();
            ft.add(getFragmentContainerId(), changePhoneFrag, TAG_CHANGE_PHONE);
        } else {
            ft.show(changePhoneFrag);
        }
        ft.commit();
    }

    // call-back from change phone fragment
    @Override
    public void onChangePhoneBack() {
        Logger.d("UserCenterActivity onChangePhoneBack() called");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(getFragmentManager().findFragmentByTag(TAG_CHANGE_PHONE));
        ft.show(getFragmentManager().findFragmentByTag(TAG_ACCOUNT_MANAGE));
        ft.commit();
    }

    // call-back from change phone fragment
    @Override
    public void onVerifyChangeSelected() {
        Logger.d("UserCenterActivity onVerifyChangeSelected() called");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(getFragmentManager().findFragmentByTag(TAG_CHANGE_PHONE));

        VerifyChangeFragment verifyChangeFrag = (VerifyChangeFragment) getFragmentManager().findFragmentByTag(TAG_VERIFY_CHANGE);
        if (verifyChangeFrag == null) {
            verifyChangeFrag = new VerifyChangeFragment();
            ft.add(getFragmentContainerId(), verifyChangeFrag, TAG_VERIFY_CHANGE);
        } else {
            ft.show(verifyChangeFrag);
        }
        ft.commit();
    }

    // call-back from verify change fragment
    @Override
    public void onVerifyChangeBack() {
        Logger.d("UserCenterActivity onVerifyChangeBack() called");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(getFragmentManager().findFragmentByTag(TAG_VERIFY_CHANGE));
        ft.show(getFragmentManager().findFragmentByTag(TAG_CHANGE_PHONE));
        ft.commit();
    }

    @Override
    public void onChangePhoneConfirmSelected(String code) {
        Logger.d("UserCenterActivity onChangePhoneConfirmSelected() called");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(getFragmentManager().findFragmentByTag(TAG_VERIFY_CHANGE));

        // The confirm fragment is tagged TAG_CONFIRM_CHANGE, and the confirm-phone back and
        // success callbacks locate it by that tag.
        ConfirmPhoneFragment confirmPhoneFrag = (ConfirmPhoneFragment) getFragmentManager().findFragmentByTag(TAG_CONFIRM_CHANGE);
        if (confirmPhoneFrag == null) {
            confirmPhoneFrag = new ConfirmPhoneFragment();
            ft.add(getFragmentContainerId(), confirmPhoneFrag, TAG_CONFIRM_CHANGE);
        } else {
            ft.show(confirmPhoneFrag);
        }
        ft.commit();
    }

    @Override
    public void onChangeFailSelected() {
        Logger.d("UserCenterActivity onChangeFailSelected() called");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Both the fail and confirm steps start from the verify fragment, so each one hides that
        // fragment.
        ft.hide(getFragmentManager().findFragmentByTag(TAG_VERIFY_CHANGE));

        ChangeFailFragment changeFailFrag = (ChangeFailFragment) getFragmentManager().findFragmentByTag(TAG_CHANGE_FAIL);
        if (changeFailFrag == null) {
            changeFailFrag = new ChangeFailFragment();
            ft.add(getFragmentContainerId(), changeFailFrag, TAG_CHANGE_FAIL);
        } else {
            ft.show(changeFailFrag);
        }
        ft.commit();
    }

    @Override
    public void onChangeFailBack() {
        Logger.d("UserCenterActivity onChangeFailBack() called");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(getFragmentManager().findFragmentByTag(TAG_CHANGE_FAIL));
        // From the fail screen, back returns to account manage, two levels up, instead of to the
        // verify step.
        ft.show(getFragmentManager().findFragmentByTag(TAG_ACCOUNT_MANAGE));
        ft.commit();
    }

    @Override
    public void onConfirmPhoneBack() {
        Logger.d("UserCenterActivity onConfirmPhoneBack() called");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(getFragmentManager().findFragmentByTag(TAG_CONFIRM_CHANGE));
        // Back from the confirm step returns to the verify step, the fragment hidden in
        // onChangePhoneConfirmSelected.
        ft.show(getFragmentManager().findFragmentByTag(TAG_VERIFY_CHANGE));
        ft.commit();
    }

    @Override
    public void onConfirmPhoneSuccess() {
        Logger.d("UserCenterActivity onConfirmPhoneSuccess() called");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(getFragmentManager().findFragmentByTag(TAG_CONFIRM_CHANGE));
        // On success the change phone and verify fragments stay hidden, and account manage is
        // shown again.
        ft.show(getFragmentManager().findFragmentByTag(TAG_ACCOUNT_MANAGE));
        ft.commit();
    }

    /**
     * Reports LOGOUT with no message or data and closes the screen. A missing callback still
     * closes it.
     */
    public void callbackOnLogout(){
        Logger.d("UserCenterActivity onLogout() is called");
        if(null != CALLBACK){
            CALLBACK.onCompleted(RNCode.LOGOUT, null, null);
        }
        finish();
    }

    /**
     * Entry point for a successful account switch; it passes the login data unchanged to
     * onSwitchSuccessFinish.
     */
    public void callbackOnSwitchLoginSuccess(LoginResponseData data){
        Logger.d("UserCenterActivity callbackOnSwitchLoginSuccess() is called");
        onSwitchSuccessFinish(data);
    }

    public void onSwitchSuccessFinish(LoginResponseData data){
        Logger.d("UserCenterActivity onSwitchSuccessFinish() is called");
        // The login response travels to the caller as the data argument of SWITCH_SUCCESS.
        if(null != CALLBACK){
            CALLBACK.onCompleted(RNCode.SWITCH_SUCCESS, null, data);
        }
        finish();
    }

    /**
     * Entry point for a successful bind; it delegates to onBoundSuccessFinish.
     */
    public void callbackOnBindSuccess(ResponseData data){
        Logger.d("UserCenterActivity callbackOnBindSuccess() is called");
        onBoundSuccessFinish(data);
    }

    /**
     * Set only by onBoundSuccessFinish and read in onDestroy. Volatile like the query flag.
     */
    private volatile boolean restart_it = false;
    public void onBoundSuccessFinish(ResponseData data){
        Logger.d("UserCenterActivity onBoundSuccessFinish() is called");

        // the activity is launched again in onDestroy()
        restart_it = true;
        finish();
    }

    public void onNotLoginFinish() {
        Logger.d("UserCenterActivity onNotLoginFinish() is called");
        // Unlike the other exits, this one sends a message string with the code.
        if(null != CALLBACK){
            CALLBACK.onCompleted(RNCode.NOT_LOGIN, "user NOT logged in yet", null);
        }
        finish();
    }

    /**
     * Shared exit for back callbacks from the root fragments and for cancelling the loading
     * dialog: it reports CANCEL, then finishes.
     */
    public void onCloseViewFinish() {
        Logger.d("UserCenterActivity.onCloseViewFinish() is called");
        if (null != CALLBACK) {
            CALLBACK.onCompleted(RNCode.CANCEL, null, null);
        }
        finish();
    }

    public void showError(com.rn.sdk.entity.Error error) {
        // A null error shows nothing.
        if (null != error) {
            ToastUtil.showError(getBaseContext(), error);
        }
    }

    public void showError(String error) {
        // Short toast shown at the centre of the screen; the text is used as given.
        Toast toast = Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onResume() {
        Logger.d("UserCenterActivity onResume() called");
        super.onResume();
    }

    @Override
    protected void onStop() {
        Logger.d("UserCenterActivity onStop() called");
        super.onStop();
    }

    @Override
    protected void onPause() {
        Logger.d("UserCenterActivity onPause() called");
        super.onPause();
    }

    @Override
    protected void onStart() {
        Logger.d("UserCenterActivity onStart() called");
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        Logger.d("UserCenterActivity onDestroy() called");
        // A status query still running ends with this screen, and so does its loading view.
        isQueryCancelled = true;
        if (null != executor) {
            executor.cancel(true);
        }
        // The loading dialog is dismissed while the activity is being destroyed, so no dialog
        // stays attached to its window.
        dismissLoadingView();
        super.onDestroy();
        // The flag is cleared before relaunching so this instance acts on it only once. The
        // application context is used because this instance is being destroyed, which is why
        // launch() adds FLAG_ACTIVITY_NEW_TASK.
        if(restart_it){
            restart_it = false;
            Logger.d("UserCenterActivity restarts....");
            launch(getApplicationContext(), CALLBACK);
        }
    }

    // back key is ignored
    @Override
    public void onBackPressed() {
    }


}
