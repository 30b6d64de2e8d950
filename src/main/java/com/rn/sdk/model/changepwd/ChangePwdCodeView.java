/*
 * Drives the verification-code step of the password change flow inside an AccountDialog. initView
 * builds the layout and wires the listeners. sendMsg asks the server for an SMS code through a
 * TaskExecutor, and handleSendMsgResponse either shows an error or records the successful send and
 * starts the countdown. The next button stays disabled until at least four characters are typed.
 * next only hands the phone and code to the password step after a send has succeeded. setPhone
 * should be called before initView, because initView appends the phone to the label and initState
 * compares it with the previous phone to resume an earlier countdown.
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
import android.widget.TextView;
import android.widget.Toast;

import com.rn.sdk.dialog.AccountDialog;
import com.rn.sdk.entity.Error;
import com.rn.sdk.entity.NetworkResponse;
import com.rn.sdk.entity.request.SendMsgRequestData;
import com.rn.sdk.entity.response.ResponseChecker;
import com.rn.sdk.entity.response.SendMsgResponseData;
import com.rn.sdk.execute.TaskExecutor;
import com.rn.sdk.util.CommonUtil;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.ResIdUtil;
import com.rn.sdk.util.ToastUtil;
import com.rn.sdk.widget.CodeEditText;
import com.rn.sdk.widget.LoadingView;
import com.rn.sdk.widget.OnTextChangedListener;

/**
 * 修改密码-输入验证码
 *
 */
public class ChangePwdCodeView implements  View.OnClickListener, OnCancelListener, OnTextChangedListener,
        CodeEditText.OnClickCodeListener {
    private Context mCtx;
    private Activity mGameAct;
    private AccountDialog mDialog;

    // 进入修改密码的入口类型
    private String sourceType;

    /**
     * Resource ids below are looked up by name and cached in these fields; 0 means not yet
     * resolved, so later initView calls on the same instance skip the lookup.
     */
    private int mLayoutId;

    private int mBackId;
    private View mBackView;

    private int mGmId;
    private View mGmView;

    private int phoneDisplayTvId;
    private TextView phoneDisplayTv;

    private int mCodeEtId;
    private CodeEditText mCodeEt;

    private int mNextBtnId;
    private Button mNextBtn;

    // loading
    private LoadingView mLoadingView;

    // 发验证码是否成功
    private volatile boolean isSendMsgSuccess = false;

    // 当前手机号
    private String phone = "";
    // 上一个手机号，用做验证码重用时判断使用
    private String lastPhone = "";
    // 发信息成功时的时间
    private long sendMsgSuccessTime;

    private TaskExecutor executor;

    /**
     * The activity is kept to build the LoadingView, while its application context is used for
     * resource lookups and toasts.
     */
    public ChangePwdCodeView(Activity gameAct, AccountDialog dialog) {
        mGameAct = gameAct;
        mCtx = mGameAct.getApplicationContext();
        mDialog = dialog;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Moves the old phone into lastPhone before storing the new one, so initState can tell whether
     * the same number is shown again; for example setPhone("A") followed by setPhone("A") leaves
     * both fields "A", and the countdown is resumed.
     */
    public void setPhone(String phone) {
        lastPhone = this.phone;
        this.phone = phone;
    }

    public void initView() {
        Logger.d("PhoneLoginView init() called");
        if (0 == mLayoutId) {
            mLayoutId = ResIdUtil.getLayoutResId(mCtx, "rn_change_pwd_input_code");
        }
        mDialog.setContentView(mLayoutId);

        if (0 == mBackId) {
            mBackId = ResIdUtil.getIdResId(mCtx, "rn_change_pwd_code_back");
        }
        mBackView = mDialog.findViewById(mBackId);
        mBackView.setOnClickListener(this);

        if (0 == mGmId) {
            mGmId = ResIdUtil.getIdResId(mCtx, "rn_change_pwd_code_gm");
        }
        mGmView = mDialog.findViewById(mGmId);
        mGmView.setOnClickListener(this);
        mGmView.setVisibility(View.GONE);

        if (0 == phoneDisplayTvId) {
            phoneDisplayTvId = ResIdUtil.getIdResId(mCtx, "rn_change_pwd_code_phone_tv");
        }
        phoneDisplayTv = (TextView) mDialog.findViewById(phoneDisplayTvId);
        // Reads the label text from the layout and appends the current phone to it.
        String phoneDisplayText = phoneDisplayTv.getText().toString();
        phoneDisplayText += phone;
        phoneDisplayTv.setText(phoneDisplayText);

        if (0 == mCodeEtId) {
            mCodeEtId = ResIdUtil.getIdResId(mCtx, "rn_change_pwd_code_code_et");
        }
        mCodeEt = (CodeEditText) mDialog.findViewById(mCodeEtId);
        mCodeEt.setOnTextChangedListener(this);
        mCodeEt.setOnClickCodeListener(this);

        if (0 == mNextBtnId) {
            mNextBtnId = ResIdUtil.getIdResId(mCtx, "rn_change_pwd_code_next_btn");
        }
        mNextBtn = (Button) mDialog.findViewById(mNextBtnId);
        mNextBtn.setOnClickListener(this);
        // Starts disabled; onTextChanged enables it once enough characters are entered.
        mNextBtn.setEnabled(false);

        mLoadingView = new LoadingView(mGameAct);
        mLoadingView.setOnCancelListener(this);

        initState();
    }

    /**
     * 初始化界面状态
     * 如果手机号存在的话，且有共用执行短信的情况，将执行倒计时处理
     */
    private void initState() {
        // Resumes only when both phones are non-empty and equal ignoring case, passing the whole
        // seconds elapsed since the last successful send; a send at 1000 s and a reopen at 1030 s
        // gives countDown(30).
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(lastPhone)) {
            if (phone.equalsIgnoreCase(lastPhone)) {
                long now = System.currentTimeMillis() / 1000;
                mCodeEt.countDown((int) (now - sendMsgSuccessTime));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped whenever CommonUtil.canDoing() returns false.
        if (!CommonUtil.canDoing()) {
            return;
        }

        if (mBackView == v) {
            back();
        } else if (mGmView == v) {
            gm();
        } else if (mNextBtn == v) {
            next();
        }
    }

    /**
     * 返回到手机输入页面
     */
    private void back() {
        mDialog.displayPhoneLoginView(sourceType, phone);
    }

    private void gm() {
    }

    /**
     * 下一步操作，先检测验证码
     */
    private void next() {
        // Without a successful send there is no code to verify, so the click does nothing and
        // shows no message.
        if (!isSendMsgSuccess) {
            return;
        }

        final String codeText = mCodeEt.getContent();
        if (TextUtils.isEmpty(codeText)) {
            int resId = ResIdUtil.getStringResId(mCtx, "rn_reg_code_empty_err");
            showError(mCtx.getString(resId));
            return;
        }

        // The code is not verified here; it is passed with the phone to the password step, which
        // sends it together with the new password.
        mDialog.displayChangePwdPwdView(sourceType, phone, codeText);
    }

    /**
     * 再次发送短信验证码执行
     */
    @Override
    public void onRequireCode() {
        Logger.d("onRequireCode() called");
        sendMsg();
    }

    /**
     * 发送验证码
     */
    public void sendMsg() {
        Logger.d("sendMsg() called");

        // 点击次发送验证码，显示loading
        showLoadingView();
        // Cleared before the request, so next stays blocked while the send is in flight and after
        // it fails.
        isSendMsgSuccess = false;

        SendMsgRequestData reqData = new SendMsgRequestData(mCtx, phone,
                "3");

        // Each send creates a new executor that replaces the previous one, so onCancel only
        // cancels the most recent request.
        executor = new TaskExecutor(reqData);
        executor.execute(new TaskExecutor.Callback() {
            @Override
            public void onCompleted(NetworkResponse response) {
                // 网络请求完成
                dismissLoadingView();

                // Reached after the loading view has been dismissed, on every outcome including a
                // null response.
                handleSendMsgResponse(response);
            }
        });
    }

    /**
     * 处理发送验证码的请求结果
     * @param response NetworkResponse
     */
    private void handleSendMsgResponse(NetworkResponse response) {
        // Failures are checked in order. A null response becomes a local -404 "Network Error". A
        // failed request shows the response's own error. A successful transport is still parsed
        // and passed to ResponseChecker, and any non-null Error from it means the send was
        // refused.
        if (null == response) {
            Error error = new Error(-404, "Network Error");
            showError(error);
        } else {
            if (!response.isSuccess()) {
                showError(response.getError());
            } else {
                SendMsgResponseData resData = new SendMsgResponseData(response.getResponse());

                Error error = ResponseChecker.check(resData);
                if (error != null) {
                    showError(error);
                } else {
                    onSendMsgSuccess();
                }
            }
        }
    }

    /**
     * 处理发送验证码成功
     */
    public void onSendMsgSuccess() {
        Logger.d( "onSendMsgSuccess() called");
        // 开始倒计时
        mCodeEt.startCountDown();
        // Set only here, after the server accepted the send; the timestamp in seconds is what
        // initState later subtracts from the current time.
        isSendMsgSuccess = true;

        sendMsgSuccessTime = System.currentTimeMillis() / 1000;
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

    public void showError(String error) {
        // Shows local validation messages as a short centred toast, unlike the Error overload that
        // goes through ToastUtil.
        Toast toast = Toast.makeText(mCtx, error, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the loading view cancels the pending send; executor is still null if sendMsg
        // has never run.
        if (null != executor) {
            executor.cancel(true);
        }
    }

    @Override
    public void onTextChanged(View view, String content) {
        // Four characters is the threshold: "123" keeps next disabled, while "1234" or anything
        // longer enables it.
        if (content.length() >= 4) {
            mNextBtn.setEnabled(true);
        } else {
            mNextBtn.setEnabled(false);
        }
    }

    public void showLoadingView() {
        mLoadingView.show();
    }

    public void dismissLoadingView() {
        // A no-op when initView has not yet created the loading view or when it is already hidden.
        if ((null != mLoadingView) && mLoadingView.isShowing()) {
            mLoadingView.dismiss();
        }
    }
}
