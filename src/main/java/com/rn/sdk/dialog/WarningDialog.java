/*
 * Full-screen warning dialog with a message and one or two buttons, whose clicks go to a
 * WarningBtnOnClickListener. It cannot be dismissed by back or outside touch. One of the two init
 * methods must be called before show(), which otherwise does nothing. After a click it closes
 * itself only when setCancelledWhenClicked(true) was called.
 */
package com.rn.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rn.sdk.util.ResIdUtil;

public class WarningDialog extends Dialog implements View.OnClickListener{

	private Activity mAct;
	private Context mCtx;
	private LinearLayout leftBtnContainer;
	private LinearLayout rightBtnContainer;
	private TextView warningTv;
	private Button leftBtn;
	private Button rightBtn;
	/**
	 * Set by either init method; show() refuses to display until it is true.
	 */
	private volatile boolean initialized = false;
	private volatile boolean cancelledWhenClicked = false;
	private WarningBtnOnClickListener clickListener;
	
	public void setClickListener(WarningBtnOnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public WarningDialog(Activity act) {
		super(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mAct = act;
		mCtx = mAct.getApplicationContext();
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		initView();
	}
	
	private void initView() {
		setContentView(ResIdUtil.getLayoutResId(mCtx, "rn_warning_dialog"));
		warningTv = (TextView) findViewById(ResIdUtil.getIdResId(mCtx, "rn_warning_dialog_msg"));
		leftBtnContainer = (LinearLayout) findViewById(ResIdUtil.getIdResId(mCtx, "rn_warning_dialog_left_btn_c"));
		leftBtn = (Button) findViewById(ResIdUtil.getIdResId(mCtx, "rn_warning_dialog_left_btn"));
		leftBtn.setOnClickListener(this);
		rightBtnContainer = (LinearLayout) findViewById(ResIdUtil.getIdResId(mCtx, "rn_warning_dialog_right_btn_c"));
		rightBtn = (Button) findViewById(ResIdUtil.getIdResId(mCtx, "rn_warning_dialog_right_btn"));
		rightBtn.setOnClickListener(this);
	}
	
	/**
	 * Hides the right button and its container and makes the button unclickable, so only the left
	 * button remains.
	 */
	public void initOneBtnWarningDialog(String warningMsg, String leftBtnText) {
		rightBtnContainer.setVisibility(View.GONE);
		rightBtn.setClickable(false);
		rightBtn.setVisibility(View.GONE);
		warningTv.setText(warningMsg);
		leftBtn.setText(leftBtnText);
		initialized = true;
	}
	
	/**
	 * Leaves visibility untouched, so calling it after initOneBtnWarningDialog does not bring back
	 * the hidden right button.
	 */
	public void initTwoBtnWarningDialog(String warningMsg, String leftBtnText, String rightBtnText) {
		warningTv.setText(warningMsg);
		leftBtn.setText(leftBtnText);
		rightBtn.setText(rightBtnText);
		initialized = true;
	}
	
	@Override
	public void show() {
		if (!initialized) {
			return;
		}
		// Skips showing when there is no activity or it is finishing, since the dialog needs a
		// live activity window.
		if (mAct == null || mAct.isFinishing()) {
			return;
		}
		super.show();
	}
	
	public void setCancelledWhenClicked(boolean cancelled) {
		this.cancelledWhenClicked = cancelled;
	}

	@Override
	public void onClick(View v) {
		if (leftBtn == v) {
			if (clickListener != null) {
				clickListener.onLeftBtnClicked();
			}
		} else if (rightBtn == v) {
			if (clickListener != null) {
				clickListener.onRightBtnClicked();
			}
		}
		// Runs after the listener, so the listener acts while the dialog is still showing.
		if (cancelledWhenClicked) {
			cancel();
		}
	}
	
	public interface WarningBtnOnClickListener {
		
		void onLeftBtnClicked();
		
		void onRightBtnClicked();
		
	}
}
