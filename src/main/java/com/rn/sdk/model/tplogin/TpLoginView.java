/*
 * Runs the third-party login screen inside an AccountDialog: it wires the back, WX and QQ views,
 * starts platform auth through RnTpLoginActivity, then trades the auth result for a server login
 * through TaskExecutor. Two pieces of state link the steps. TpType records the chosen platform so
 * the shared auth callback knows how to read its data. isReqeustCancelled is raised when the user
 * cancels a LoadingView and makes both result handlers drop late results. Success goes to the
 * dialog's callbackSuccess, and failures are shown as toasts.
 */
package com.rn.sdk.model.tplogin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.rn.sdk.RNCallback;
import com.rn.sdk.RNCode;
import com.rn.sdk.dialog.AccountDialog;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.QqLoginRequestData;
import com.rn.sdk.entity.request.WxLoginRequestData;
import com.rn.sdk.entity.response.LoginResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.model.RnTpLoginActivity;
import com.rn.sdk.util.CommonUtil;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.ResIdUtil;
import com.rn.sdk.util.ToastUtil;
import com.rn.sdk.widget.LoadingView;

import org.json.JSONObject;

/**
 * 3rd party login ui, now only support wechat & qq login.
 */

public class TpLoginView implements View.OnClickListener, DialogInterface.OnCancelListener {

    private Context mCtx;

    private Activity mGameAct;

    private AccountDialog mDialog;

    private int mLayoutId;

    private int mBackId;

    private int mQqId;

    private int mWxId;

    private View mBackView;

    private View mWxImageView;

    private View mQqImageView;

    private LoadingView mLoadingView;

    /**
     * Empty until a platform button is clicked; compared case-insensitively to "wx" and "qq" when
     * the auth result arrives.
     */
    private volatile String TpType = "";

    /**
     * Cleared when each auth or server request starts and set only by onCancel.
     */
    private volatile boolean isReqeustCancelled = false;

    private TaskExecutor executor;

    /**
     * One callback serves both platforms; handleTpLoginResult tells them apart through TpType.
     */
    private RNCallback tpLoginCallback = new RNCallback() {
        @Override
        public void onCompleted(int ret, String msg, Object data) {
            handleTpLoginResult(ret, msg, data);
        }
    };

    public TpLoginView(Activity act, AccountDialog dialog) {
        mGameAct = act;
        mCtx = mGameAct.getApplicationContext();
        mDialog = dialog;
    }

    /**
     * init UI
     */
    public void initView() {
        Logger.d("TpLoginView initView() called");

        // Resource ids are resolved by name once and cached, with 0 meaning not yet resolved, so
        // later initView calls skip the lookups.
        if (0 == mLayoutId) {
            mLayoutId = ResIdUtil.getLayoutResId(mCtx, "rn_tp_login");
        }
        // The content must be set before the findViewById calls below, or the views would not be
        // found.
        mDialog.setContentView(mLayoutId);

        if(0 == mBackId){
            mBackId = ResIdUtil.getIdResId(mCtx, "rn_tp_login_back");
        }
        if(0 == mWxId){
            mWxId = ResIdUtil.getIdResId(mCtx, "rn_tp_login_wx_login_view");
        }
        if(0 == mQqId){
            mQqId = ResIdUtil.getIdResId(mCtx, "rn_tp_login_qq_login_view");
        }

        mBackView = mDialog.findViewById(mBackId);
        mBackView.setOnClickListener(this);
        mWxImageView = mDialog.findViewById(mWxId);
        mQqImageView = mDialog.findViewById(mQqId);
        mWxImageView.setOnClickListener(this);
        mQqImageView.setOnClickListener(this);
    }

    /**
     * click event response
     * @param view clicked view
     */
    @Override
    public void onClick(View view) {
        if (!CommonUtil.canDoing()){
            return;
        }

        if (mBackView == view){
            back();
        } else if (mWxImageView == view) {
            doWxLogin();
        } else if (mQqImageView == view) {
            doQqLogin();
        }

    }

    /**
     * wx login
     */
    private void doWxLogin() {
        // TpType is set before auth starts so the callback, whenever it arrives, reads the data in
        // this platform's format.
        TpType = "wx";
        showLoadingView();
        // Reset after the new loading view is shown, discarding any cancel left from an earlier
        // attempt.
        isReqeustCancelled = false;
        RnTpLoginActivity.doWXLogin(mGameAct, tpLoginCallback);
    }

    /**
     * qq login
     */
    private void doQqLogin() {
        TpType = "qq";
        showLoadingView();
        isReqeustCancelled = false;
        RnTpLoginActivity.doQQLogin(mGameAct, tpLoginCallback);
    }

    /**
     * parse wx or qq account login response
     * @param ret result code, 0 success, -1 cancel
     * @param msg error message
     * @param data login data
     */
    private void handleTpLoginResult(int ret, String msg, Object data) {

        // After a cancel the result is dropped entirely: no dismiss, no toast, no server login.
        if (isReqeustCancelled){
            return;
        }

        dismissLoadingView();
        switch (ret) {
            case RNCode.OK:     // success
                // WX data is sent as its string form and QQ data is cast to JSONObject; with null
                // data nothing is sent and the loading view is already gone.
                if ("wx".equalsIgnoreCase(TpType)){
                    if (null != data){
                        loginWithWx(data.toString());
                    }
                } else if ("qq".equalsIgnoreCase(TpType)){
                    if (null != data){
                        loginWithQq((JSONObject) data);
                    }
                }
                break;
            case RNCode.CANCEL: // cancel
                break;
            // Any code other than OK or CANCEL toasts msg, and only when msg is non-empty.
            default: // failure
                showErrorMsg(msg);
                break;
        }
    }


    /**
     * wx login
     * @param response wx auth result
     */
    private void loginWithWx(String response) {
        Logger.d("TpLoginView loginWithWx() called");
        // The executor is kept in the field so onCancel on the new loading view can cancel this
        // request.
        executor = new TaskExecutor(new WxLoginRequestData(mCtx, response));
        showLoadingView();
        isReqeustCancelled = false;
        executor.execute(new TaskExecutor.Callback() {
            @Override
            public void onCompleted(NetworkResponse networkResponse) {
                handleLoginResponse(networkResponse);
            }
        });
    }

    /**
     * qq login
     * @param authInfo qq auth result
     */
    private void loginWithQq(JSONObject authInfo) {
        Logger.d("TpLoginView loginWithQq() called");
        if (null == authInfo) {
            return;
        }

        // Auth counts as good only when "ret" is 0 and "access_token" is non-empty; a missing
        // "ret" defaults to -1. For example {"ret":0,"access_token":""} sends nothing and, with
        // the loading view already dismissed, shows nothing.
        int isSuccess = authInfo.optInt("ret", -1);
        String accessToken = authInfo.optString("access_token", "");

        if (0 == isSuccess && !TextUtils.isEmpty(accessToken)) {
            executor = new TaskExecutor(new QqLoginRequestData(mCtx, accessToken));
            showLoadingView();
            isReqeustCancelled = false;
            executor.execute(new TaskExecutor.Callback() {
                @Override
                public void onCompleted(NetworkResponse networkResponse) {
                    handleLoginResponse(networkResponse);
                }
            });
        }
    }

    /**
     * handle login response
     * @param networkResponse response of the login request, null on network failure
     */
    private void handleLoginResponse(NetworkResponse networkResponse) {

        // Same guard as the auth step: a result arriving after the user cancelled is ignored.
        if (isReqeustCancelled){
            return;
        }

        dismissLoadingView();
        // Same mapping as token login: null, failed and checker-rejected responses become error
        // toasts, anything else is a success.
        if (null == networkResponse) {
            com.rn.sdk.entity.Error error = new com.rn.sdk.entity.Error(-404, "Network Error");
            showError(error);
            return;
        }
        if (!networkResponse.isSuccess()) {
            showError(networkResponse.getError());
            return;
        }

        LoginResponseData loginResponseData = new LoginResponseData(networkResponse.getResponse());
        com.rn.sdk.entity.Error error = ResponseChecker.check(loginResponseData);
        if (null != error) {
            showError(error);
            return;
        }
        onLoginSuccess(loginResponseData);
    }

    /**
     * login success, call back login response
     * @param response login response data
     */
    private void onLoginSuccess(LoginResponseData response) {
        mDialog.callbackSuccess(response);
    }

    /**
     * back to login view
     */
    private void back() {
        mDialog.displayGuestLoginView("");
    }

    /**
     * show login error tips
     * @param error login error
     */
    public void showError(com.rn.sdk.entity.Error error) {
        if (null != error) {
            ToastUtil.showError(mCtx, error);
        }
    }

    /**
     * show a plain error message
     * @param msg error message
     */
    public void showErrorMsg(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.show(mCtx, msg);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        try {
            // The flag is raised before cancelling, so a result that still arrives after
            // cancel(true) is dropped by the handlers; the executor is then cleared.
            isReqeustCancelled = true;
            if (null != executor) {
                executor.cancel(true);
                executor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoadingView() {
        // Each call builds a new LoadingView with this class as its cancel listener, so cancelling
        // any of them sets the cancel flag.
        mLoadingView = new LoadingView(mGameAct);
        mLoadingView.setOnCancelListener(this);
        mLoadingView.show();
    }

    public void dismissLoadingView() {
        // Safe to call when nothing was shown or it is already dismissed, which happens because
        // both result handlers dismiss it.
        if (null != mLoadingView && mLoadingView.isShowing()) {
            mLoadingView.dismiss();
        }
    }
}
