/*
 * Drives the new-password step of the password change flow. initView wires two password fields and
 * a reset button. reset checks that both entries are present and equal, and
 * ResetPwdWithPhoneAndCode then sends the phone, the SMS code from the previous step and the new
 * password through a TaskExecutor. On success the dialog moves to the success view; on failure an
 * error toast is shown. setSourceType, setPhone and setCode should be called before reset, since
 * the request and the navigation read those fields. Cancelling the loading view sets a flag that
 * makes a late response be ignored.
 */
package com.rn.sdk.model.changepwd;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.rn.sdk.dialog.AccountDialog;
import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.PhonePwdSettingRequestData;
import com.rn.sdk.entity.response.PhonePwdSettingResponseData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.util.CommonUtil;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.ResIdUtil;
import com.rn.sdk.util.ToastUtil;
import com.rn.sdk.widget.IconEditText;
import com.rn.sdk.widget.LoadingView;
import com.rn.sdk.widget.OnTextChangedListener;

/**
 * 修改密码-输入密码
 *
 */
public class ChangePwdPwdView implements
                                    View.OnClickListener,
                                    OnCancelListener,
                                    IconEditText.OnIconClickListener,
                                    OnTextChangedListener {
    private Context mCtx;
    private Activity mGameAct;
    private AccountDialog mDialog;

    // 进入修改密码的入口类型
    private String sourceType;

    // 手机号
    private String phone = "";
    // 验证码
    private String code;

    /**
     * Resource ids are looked up by name and cached here; 0 means not yet resolved, so each one is
     * looked up only once per instance.
     */
    private int mLayoutId;

    private int mBackId;
    private View mBackView;

    private int mPwdEtId;
    private IconEditText mPwdEt;

    private int mConfirmPwdEtId;
    private IconEditText mConfirmPwdEt;

    private int mResetBtnId;
    private Button mResetBtn;

    // loading
    private LoadingView mLoadingView;

    /**
     * Set by onCancel and cleared before each request; handleSettingPwdResponse returns early
     * while it is true, so a response arriving after the user cancelled changes nothing.
     */
    private volatile boolean isReqeustCancelled = false;

    private TaskExecutor executor;

    /**
     * The activity is kept for the LoadingView, and its application context is used for resources
     * and toasts.
     */
    public ChangePwdPwdView(Activity gameAct, AccountDialog dialog) {
        mGameAct = gameAct;
        mCtx = mGameAct.getApplicationContext();
        mDialog = dialog;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void initView() {
        Logger.d("ChangePwdPwdView initView() called");
        if (0 == mLayoutId) {
            mLayoutId = ResIdUtil.getLayoutResId(mCtx, "rn_change_pwd_input_pwd");
        }
        mDialog.setContentView(mLayoutId);

        if (0 == mBackId) {
            mBackId = ResIdUtil.getIdResId(mCtx, "rn_change_pwd_pwd_back");
        }
        mBackView = mDialog.findViewById(mBackId);
        mBackView.setOnClickListener(this);

        if (0 == mPwdEtId) {
            mPwdEtId = ResIdUtil.getIdResId(mCtx, "rn_change_pwd_pwd_pwd_et");
        }
        mPwdEt = (IconEditText) mDialog.findViewById(mPwdEtId);
        mPwdEt.setOnTextChangedListener(this);
        mPwdEt.setOnIconClickListener(this);

        if (0 == mConfirmPwdEtId) {
            mConfirmPwdEtId = ResIdUtil.getIdResId(mCtx, "rn_change_pwd_pwd_confirm_pwd_et");
        }
        mConfirmPwdEt = (IconEditText) mDialog.findViewById(mConfirmPwdEtId);
        mConfirmPwdEt.setOnTextChangedListener(this);
        mConfirmPwdEt.setOnIconClickListener(this);

        if (0 == mResetBtnId) {
            mResetBtnId = ResIdUtil.getIdResId(mCtx, "rn_change_pwd_pwd_reset_btn");
        }
        mResetBtn = (Button) mDialog.findViewById(mResetBtnId);
        mResetBtn.setOnClickListener(this);
        // Always enabled: unlike the code step, the inputs are checked when the button is clicked
        // in reset rather than while typing, and onTextChanged does nothing.
        mResetBtn.setEnabled(true);

        mLoadingView = new LoadingView(mGameAct);
        mLoadingView.setOnCancelListener(this);
    }

    @Override
    public void onLeftIconClick(View view) {

    }

    @Override
    public void onRightIconClick(View view) {

    }

    @Override
    public void onTextChanged(View view, String content) {
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped whenever CommonUtil.canDoing() returns false.
        if (!CommonUtil.canDoing()) {
            return;
        }

        if (mBackView == v) {
            back();
        } else if (mResetBtn == v) {
            reset();
        }
    }

    /**
     * 返回到验证码的输入页面
     */
    private void back() {
        // Going back passes the same source type and phone to the code step.
        mDialog.displayChangePwdCodeView(sourceType, phone);
    }

    /**
     * 处理修改密码操作
     */
    private void reset() {
        final String pwd = mPwdEt.getContent();
        final String confirmPwd = mConfirmPwdEt.getContent();

        // The empty check runs before the match check, so two empty fields report the empty-field
        // error rather than a mismatch.
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(confirmPwd)) {
            int resId = ResIdUtil.getStringResId(mCtx, "rn_reg_pwd_empty_err");
            showError(mCtx.getString(resId));
            return;
        }

        // The comparison is exact and case-sensitive; for example "abc123" and "abc124" show the
        // mismatch message, and no request is sent.
        if (!confirmPwd.equals(pwd)) {
            int resId = ResIdUtil.getStringResId(mCtx, "rn_reg_pwd_match_err");
            showError(mCtx.getString(resId));
            return;
        }

        // Reached only when both entries are non-empty and identical; the code is whatever the
        // code step supplied through setCode.
        ResetPwdWithPhoneAndCode(phone, code, pwd);
    }

    /**
     * 使用手机和验证码进行重置密码的请求处理
     * @param phone
     * @param code
     * @param pwd
     */
    private void ResetPwdWithPhoneAndCode (String phone, String code, String pwd) {
        Logger.d("ResetPwdWithPhoneAndCode() called");
        // 点击登录，显示loading
        showLoadingView();

        PhonePwdSettingRequestData reqData = new PhonePwdSettingRequestData(mCtx, phone, code, pwd);
        reqData.token = "";

        // Each attempt creates a new executor, and onCancel cancels only the latest one.
        executor = new TaskExecutor (reqData);
        // Cleared after the executor is created and before it runs, so a cancel from an earlier
        // attempt does not suppress this request's result.
        isReqeustCancelled = false;
        executor.execute(new TaskExecutor.Callback(){
            @Override
            public void onCompleted(NetworkResponse response) {
                // 网络请求完成
                dismissLoadingView();

                handleSettingPwdResponse(response);
            }
        });
    }

    /**
     * 处理使用手机号码设置密码的返回结果
     * @param response
     */
    private void handleSettingPwdResponse(NetworkResponse response) {
        // A cancelled request shows nothing and does not navigate, even if a response still
        // arrives.
        if (isReqeustCancelled) {
            return;
        }

        // The same order as the code step applies: a null response becomes a local -404, a
        // transport failure shows the response's error, and otherwise only a null result from
        // ResponseChecker counts as success.
        if (null == response) {
            Error error = new Error(-404, "Network Error");
            showError(error);
        } else {
            if (!response.isSuccess()) {
                showError(response.getError());
            } else {
                PhonePwdSettingResponseData resData = new PhonePwdSettingResponseData(response.getResponse());

                Error error = ResponseChecker.check(resData);
                if (error != null) {
                    showError(error);
                } else {
                    displayResetSuccessView();
                }
            }
        }
    }

    /**
     * 重置密码成功
     */
    private void displayResetSuccessView() {
        mDialog.displayChangePwdSuccessView(sourceType, phone);
    }

    /**
     * 获取手机短信验证码失败的时候，提示错误信息
     * @param error
     */
    public void showError(Error error) {
        // A null error is ignored, so no toast appears.
        if (null != error) {
            ToastUtil.showError(mCtx, error);
        }
    }

    /**
     * 仅以文字的形式显示信息
     * @param error
     */
    public void showError(String error) {
        // A short centred toast, used for the local empty-field and mismatch messages.
        Toast toast = Toast.makeText(mCtx, error, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.d("onCancel() called");
        // The flag is set before cancelling, so if the callback still runs it skips the result.
        isReqeustCancelled = true;
        if (null != executor) {
            executor.cancel (true);
        }
    }

    public void showLoadingView() {
        mLoadingView.show();
    }

    public void dismissLoadingView() {
        // A no-op when initView has not created the loading view or when it is already hidden.
        if ((null != mLoadingView) && mLoadingView.isShowing()) {
            mLoadingView.dismiss();
        }
    }
}
