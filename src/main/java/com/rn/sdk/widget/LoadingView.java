/*
 * Full-screen translucent dialog that shows only a centred spinner, with show and dismiss wrapped
 * so failures are printed instead of thrown. show does nothing once the owning Activity is
 * finishing.
 */
package com.rn.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 加载框
 */
public class LoadingView extends Dialog {

    private Activity mAct;

    public LoadingView(Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.mAct = activity;
        // Child views are built with the application context, while the dialog itself is tied to
        // the activity.
        initView(activity.getApplicationContext());
    }

    private void initView(Context ctx) {
        // 默认不响应外部触摸事件
        setCanceledOnTouchOutside(false);
        FrameLayout fl = new FrameLayout(ctx);

        // 设置背景
        fl.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置布局方位为居中
        lp.gravity = Gravity.CENTER;
        // WRAP_CONTENT with CENTER gravity keeps the spinner at its natural size in the middle of
        // the screen.
        fl.addView(new ProgressBar(ctx), lp);

        // 加载布局
        setContentView(fl);
    }

    @Override
    public void show() {
        try {
            // 这里加了Activity是否关闭的判断
            if (null != mAct && !mAct.isFinishing()) {
                super.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            // 这里加了异常捕获
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
