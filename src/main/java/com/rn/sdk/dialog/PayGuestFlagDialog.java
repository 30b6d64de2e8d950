/*
 * Shows a fullscreen, non-cancelable prompt built from the rn_pay_guest_flag layout, which is
 * looked up by name, with skip and bind buttons. A tap first cancels the dialog and then tells the
 * listener: skip calls onLeftClick and bind calls onRightClick. Unlike GuestFlagDialog, this
 * prompt closes itself on every tap.
 */
package com.rn.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.rn.sdk.util.Logger;
import com.rn.sdk.util.ResIdUtil;

public class PayGuestFlagDialog extends Dialog implements View.OnClickListener{

    private Activity mAct;
    private Context mCtx;
    private int mLayoutId;
    private int mSkipId;
    private View mSkipView;
    private int mBindId;
    private View mBindView;

    private OnDialogClickListener onDialogClickListener;

    public PayGuestFlagDialog(Activity act) {
        super(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mAct = act;
        mCtx = act.getApplicationContext();
        initView(act.getApplicationContext());
    }

    private void initView(Context ctx) {
        Logger.d("PayGuestFlagDialog initView() called");
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Resource ids come from names at runtime. The layout needs rn_pay_guest_flag_skip and
        // rn_pay_guest_flag_bind, or setOnClickListener throws on a null view.
        if (mLayoutId == 0) {
            mLayoutId = ResIdUtil.getLayoutResId(mCtx, "rn_pay_guest_flag");
        }
        setContentView(mLayoutId);
        if (mSkipId == 0) {
            mSkipId = ResIdUtil.getIdResId(mCtx, "rn_pay_guest_flag_skip");
        }
        if (mBindId == 0) {
            mBindId = ResIdUtil.getIdResId(mCtx, "rn_pay_guest_flag_bind");
        }
        mSkipView = findViewById(mSkipId);
        mBindView = findViewById(mBindId);
        mSkipView.setOnClickListener(this);
        mBindView.setOnClickListener(this);
    }

    @Override
	public void show() {
		if (mAct != null && !mAct.isFinishing()) {
			super.show();
		}
	}
    
    @Override
    public void onClick(View view) {
        // The prompt closes before the listener runs, so anything the listener shows appears with
        // this prompt already gone. With no listener set, the tap still closes it.
        cancel();
        if (mSkipView == view) {
            if (onDialogClickListener != null) {
                onDialogClickListener.onLeftClick();
            }
        } else if (mBindView == view) {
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
