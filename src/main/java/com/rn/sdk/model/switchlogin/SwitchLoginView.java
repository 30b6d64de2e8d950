/*
 * Shows the switch-account screen inside an AccountDialog: the chosen stored user with a type
 * icon, a dropdown list of all stored users, a login button and a link to log in another way.
 * initView preselects the first user returned by UserInfoUtil.getAllUsers, or disables login when
 * there are none. Login sends the chosen user's token through SwitchLoginPresent. Results come
 * back through showError and onLoginSuccess, which hand off to the dialog's callbacks, and
 * cancelling the loading view cancels the running login.
 */
package com.rn.sdk.model.switchlogin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rn.sdk.dialog.AccountDialog;
import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.User;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.ResIdUtil;
import com.rn.sdk.util.ToastUtil;
import com.rn.sdk.util.UserInfoUtil;
import com.rn.sdk.widget.LoadingView;

import java.util.List;

public class SwitchLoginView implements SwitchLoginContract.View,
        View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnCancelListener {
    private Activity mGameAct;
    private Context mCtx;
    private AccountDialog mDialog;
    private int mLayoutId;
    private View mBackView;
    private int mBackId;
    private ImageView mUserTypeIv;
    private int mUserTypeId;
    private TextView mUserNameTv;
    private int mUserNameId;
    private ImageView mDropDownIv;
    private int mDropDownId;
    private ListView mUserListView;
    private int mUserListViewId;
    private Button mLoginBtn;
    private int mLoginBtnId;
    private TextView mOtherLoginTv;
    private int mOtherLoginTvId;
    /**
     * Null when no users are stored; read by login() and by showError when deleting a user.
     */
    private volatile User choosenUser;
    private LoadingView mLoadingView;
    private SwitchLoginContract.Presenter mPresenter;

    public SwitchLoginView(Activity gameAct, AccountDialog dialog) {
        mGameAct = gameAct;
        mCtx = mGameAct.getApplicationContext();
        mDialog = dialog;
    }
    /**
     * Ids are resolved once and cached in fields, while the views, listeners, presenter and
     * loading view are rebuilt on every call.
     */
    @Override
    public void initView() {
        Logger.d("SwitchLoginView initView called");
        if(mLayoutId == 0) {
            mLayoutId = ResIdUtil.getLayoutResId(mCtx, "rn_switch_login");
        }
        mDialog.setContentView(mLayoutId);

        if(mBackId == 0) {
            mBackId = ResIdUtil.getIdResId(mCtx, "rn_switch_login_back");
        }
        if(mUserTypeId == 0) {
            mUserTypeId = ResIdUtil.getIdResId(mCtx, "rn_switch_login_user_type_iv");
        }
        if(mUserNameId == 0) {
            mUserNameId = ResIdUtil.getIdResId(mCtx, "rn_switch_login_user_name_tv");
        }
        if(mDropDownId == 0) {
            mDropDownId = ResIdUtil.getIdResId(mCtx, "rn_switch_login_drop_down_iv");
        }
        if(mUserListViewId == 0) {
            mUserListViewId = ResIdUtil.getIdResId(mCtx, "rn_switch_login_lv");
        }
        if(mLoginBtnId == 0) {
            mLoginBtnId = ResIdUtil.getIdResId(mCtx, "rn_switch_login_btn");
        }
        if(mOtherLoginTvId == 0) {
            mOtherLoginTvId = ResIdUtil.getIdResId(mCtx, "rn_switch_other_tv");
        }
        mBackView = mDialog.findViewById(mBackId);
        mUserTypeIv = mDialog.findViewById(mUserTypeId);
        mUserNameTv = mDialog.findViewById(mUserNameId);
        mDropDownIv = mDialog.findViewById(mDropDownId);
        mUserListView = mDialog.findViewById(mUserListViewId);
        mLoginBtn = mDialog.findViewById(mLoginBtnId);
        mOtherLoginTv = mDialog.findViewById(mOtherLoginTvId);

        mBackView.setOnClickListener(this);
        mDropDownIv.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mOtherLoginTv.setOnClickListener(this);
        mUserListView.setOnItemClickListener(this);

        mPresenter = new SwitchLoginPresent(mCtx, this);
        mLoadingView = new LoadingView(mGameAct);
        mLoadingView.setOnCancelListener(this);

        List<User> allUsers = UserInfoUtil.getAllUsers(mCtx);
        // With no stored users the screen falls back to emptyUsersState, which blanks the name and
        // disables the login button and the dropdown.
        if (allUsers != null && allUsers.size() > 0) {
            displayChooseUser(allUsers.get(0));
        } else {
            emptyUsersState();
        }
    }

    /**
     * Also reached from the delete listener when the last stored user is removed.
     */
    private void emptyUsersState() {
        choosenUser = null;
        mUserTypeIv.setVisibility(View.INVISIBLE);
        mUserNameTv.setText("");
        mDropDownIv.setClickable(false);
        mLoginBtn.setEnabled(false);
    }

    /**
     * A null user leaves the previous choice on screen. Only the exact type "guest" gets the guest
     * icon, which becomes the QQ icon when linked to QQ, else the WX icon when linked to WX, so QQ
     * wins if both links exist. Any other type shows the phone icon.
     */
    private void displayChooseUser(User user) {
        if (user != null) {
            choosenUser = user;
            if ("guest".equals(choosenUser.getType())) {
                mUserTypeIv.setImageResource(ResIdUtil.getDrawableResId(mCtx, "rn_guest_icon"));
                if (choosenUser.isLinkedToQQ()) {
                    mUserTypeIv.setImageResource(ResIdUtil.getDrawableResId(mCtx, "rn_qq_icon"));
                } else if (choosenUser.isLinkedToWX()) {
                    mUserTypeIv.setImageResource(ResIdUtil.getDrawableResId(mCtx, "rn_wx_icon"));
                }
            } else {
                mUserTypeIv.setImageResource(ResIdUtil.getDrawableResId(mCtx, "rn_phone_icon"));
            }
            mUserNameTv.setText(choosenUser.getName());
        }
    }

    @Override
    public void showLoadingView() {
        mLoadingView.show();
    }

    @Override
    public void dismissLoadingView() {
        if(mLoadingView != null && mLoadingView.isShowing()) {
            mLoadingView.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Back cancels through the dialog, and the other-login link triggers the dialog's logout
        // callback.
        if(mBackView == v) {
            back();
        } else if (mDropDownIv == v) {
            toggleShowAllUsers();
        } else if (mLoginBtn == v) {
            login();
        } else if (mOtherLoginTv == v) {
            logoutAndRelogin();
        }
    }

    private void toggleShowAllUsers() {
        // Only a GONE list opens; a VISIBLE or INVISIBLE list closes to GONE. Opening reloads the
        // users and builds a new adapter each time, and if no users remain the list stays hidden.
        if (mUserListView.getVisibility() == View.GONE) {
            List<User> allUsers = UserInfoUtil.getAllUsers(mCtx);
            if (allUsers != null && allUsers.size() > 0) {
                mUserListView.setVisibility(View.VISIBLE);
                mUserListView.setAdapter(new UserAdapter(mCtx, allUsers, new UserAdapter.OnUserDeleteListener() {
                    @Override
                    public void onUserDelete(View lastDropdownView) {
                        // Re-reads storage after the adapter deletes a user. Once none remain, the
                        // screen returns to its no-user state and hides the dropdown view the
                        // adapter passed in, if any.
                        List<User> allUsers = UserInfoUtil.getAllUsers(mCtx);
                        if (allUsers == null || allUsers.size() == 0) {
                            emptyUsersState();
                            if (lastDropdownView != null) {
                                lastDropdownView.setVisibility(View.GONE);
                            }
                        }
                    }
                }));
            }
        } else {
            mUserListView.setVisibility(View.GONE);
        }
    }

    private void login() {
        Logger.d("SwitchLoginView login() called");
        // Without a chosen user or token the tap does nothing and no loading view appears.
        if (choosenUser != null && choosenUser.getToken() != null) {
            mPresenter.login(choosenUser.getToken());
        }
    }

    private void logoutAndRelogin() {
        mDialog.callbackLogout();
    }

    private void back() {
        Logger.d("SwitchLoginView login() called");
        mDialog.callbackCancel();
    }

    @Override
    public void showError(Error error) {
        ToastUtil.showError(mCtx, error);
        // Error 108: drop the stored user and close the dialog
        if (error.getCode() == 108) {
            // Deletes whichever user is chosen at the moment the error arrives.
            UserInfoUtil.deleteUser(mCtx, choosenUser);
            mDialog.callbackCancel();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
        // Reads the item through the list view itself, then closes the list.
        displayChooseUser((User) mUserListView.getItemAtPosition(position));
        mUserListView.setVisibility(View.GONE);
    }

    @Override
    public void onLoginSuccess(LoginResponseData userInfo) {
        Logger.d("SwitchLoginView onLoginSuccess() called");
        mDialog.callbackSuccess(userInfo);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.d("SwitchLoginView onCancel() called");
        if(mPresenter != null) {
            mPresenter.cancelLogin();
        }
    }
}
