/*
 * Shows the final page of the password change flow. When its login button is clicked, the dialog
 * returns to the phone login view with the same source type and phone. setPhone and setSourceType
 * should be called before that click, because next reads both fields.
 */
package com.rn.sdk.model.changepwd;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.rn.sdk.dialog.AccountDialog;
import com.rn.sdk.util.ResIdUtil;

/**
 * 修改密码结果页面
 *
 */
public class ChangePwdSuccessView implements View.OnClickListener {
    private Context mCtx;
    private Activity mGameAct;
    private AccountDialog mDialog;

    // 进入修改密码的入口类型
    private String sourceType;

    // 手机号
    private String phone;

    /**
     * Resource ids are cached after the first lookup by name; 0 means not yet resolved.
     */
    private int mLayoutId;

    private int mNextBtnId;
    private Button mNextBtn;

    public ChangePwdSuccessView(Activity gameAct, AccountDialog dialog) {
        mGameAct = gameAct;

        mCtx = mGameAct.getApplicationContext();
        mDialog = dialog;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void initView() {
        if (0 == mLayoutId) {
            mLayoutId = ResIdUtil.getLayoutResId(mCtx, "rn_change_pwd_success");
        }
        mDialog.setContentView(mLayoutId);

        if (0 == mNextBtnId) {
            mNextBtnId = ResIdUtil.getIdResId(mCtx, "rn_change_pwd_success_login_btn");
        }
        mNextBtn = (Button)mDialog.findViewById(mNextBtnId);
        mNextBtn.setOnClickListener(this);
        mNextBtn.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Unlike the other steps, clicks here are not filtered through CommonUtil.canDoing().
        if (mNextBtn == v) {
            next();
        }
    }

    /**
     * 点击完成，返回到手机登录页面
     */
    private void next() {
        // Passes the stored source type and phone, which stay null if their setters were never
        // called.
        mDialog.displayPhoneLoginView(sourceType, phone);
    }

}
