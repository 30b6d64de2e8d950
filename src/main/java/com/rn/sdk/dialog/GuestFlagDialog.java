/*
 * Shows a fullscreen, non-cancelable prompt whose layout and two buttons are resolved by resource
 * name through ResIdUtil. A tap on the cancel button goes to the registered listener's
 * onLeftClick, and a tap on the login button goes to onRightClick. The dialog does not dismiss
 * itself on a tap, so the listener must do that.
 */
package com.rn.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.rn.sdk.util.Logger;
import com.rn.sdk.util.ResIdUtil;

public class GuestFlagDialog extends Dialog implements View.OnClickListener{

    private Activity mAct;
    private Context mCtx;
    private int mLayoutId;
    private int mLoginId;
    private View mLoginView;
    private int mCancelId;
    private View mCancelView;

    private OnDialogClickListener onDialogClickListener;

    public GuestFlagDialog(Activity act) {
        super(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mAct = act;
        mCtx = act.getApplicationContext();
        initView(act.getApplicationContext());
    }

    private void initView(Context ctx) {
        Logger.d("GuestFlagDialog initView() called");
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Ids are looked up by name at runtime. The layout must contain both rn_guest_flag_cancel
        // and rn_guest_flag_login, or findViewById returns null and setOnClickListener throws.
        if (mLayoutId == 0) {
            mLayoutId = ResIdUtil.getLayoutResId(mCtx, "rn_guest_flag");
        }
        setContentView(mLayoutId);
        if (mCancelId == 0) {
            mCancelId = ResIdUtil.getIdResId(mCtx, "rn_guest_flag_cancel");
        }
        if (mLoginId == 0) {
            mLoginId = ResIdUtil.getIdResId(mCtx, "rn_guest_flag_login");
        }
        mCancelView = findViewById(mCancelId);
        mLoginView = findViewById(mLoginId);
        mCancelView.setOnClickListener(this);
        mLoginView.setOnClickListener(this);
    }

    @Override
	public void show() {
		// Skipped when the activity is null or finishing, leaving the prompt hidden.
		if (mAct != null && !mAct.isFinishing()) {
			super.show();
		}
	}

    @Override
    public void onClick(View view) {
        // Taps that arrive before a listener is set are ignored, and the prompt stays open.
        if (mCancelView == view) {
            if (onDialogClickListener != null) {
                onDialogClickListener.onLeftClick();
            }
        } else if (mLoginView == view) {
            if (onDialogClickListener != null) {
                onDialogClickListener.onRightClick();
            }
        }
    }

    public interface OnDialogClickListener {
        void onLeftClick();
        void onRightClick();
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }
}
