package com.rn.sdk.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import com.rn.sdk.util.ResIdUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取验证码按钮
 */
public class CodeButton extends Button {

    private Context mCtx;
    private Timer timer;
    private int currentTime;

    private Handler mHandler;

    public CodeButton(Context context) {
        this(context, null);
    }

    public CodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mCtx = context;
        init();
    }

    private void init() {
        setText(ResIdUtil.getStringResId(mCtx, "rn_code_btn_hint"));
        setEnabled(true);
    }

    /**
     * Each call stops the Timer of an earlier call and starts a new one that ticks once a second,
     * with the first tick running at once.
     * With 60 the button shows 60 down to 1 with the time suffix. The 61st tick sees 0 and
     * restores the hint.
     */
    public void startCountDown() {
        currentTime = 60;
        mHandler = new Handler(Looper.getMainLooper());
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so text and enabled state are changed
                // only through the main-looper handler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (0 == currentTime) {
                            cancelTimer();
                        } else {
                            // The post-decrement shows the current value before lowering it, e.g.
                            // "60" plus the suffix, then "59" on the next tick.
                            String str = currentTime-- + getContext().getString(ResIdUtil.getStringResId(mCtx, "rn_code_btn_time"));
                            setText(str);
                            setEnabled(false);
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    public void cancelCountDown() {
        cancelTimer();
    }

    /**
     * Also called on the tick that reaches 0. It always puts back the hint and re-enables the
     * button, whether or not a timer was running.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
        setText(ResIdUtil.getStringResId(mCtx, "rn_code_btn_hint"));
        setEnabled(true);
    }
}
