/*
 * Numeric code field paired with a tappable label that asks for a code and then counts down before
 * it can be tapped again. Taps on the label go to OnClickCodeListener, and each text change goes
 * to OnTextChangedListener. The countdown runs on a java.util.Timer whose ticks are posted to the
 * main thread, so currentTime is only read and changed there. Every new countdown cancels the
 * previous Timer first.
 */
package com.rn.sdk.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rn.sdk.util.ResIdUtil;

import java.util.Timer;
import java.util.TimerTask;

public class CodeEditText extends LinearLayout implements View.OnClickListener, TextWatcher {

    private OnClickCodeListener onClickCodeListener;
    private OnTextChangedListener onTextChangedListener;

    private EditText mEt;
    private TextView mCodeTv;
    private Context mCtx;
    /**
     * Full countdown length in seconds; countDown subtracts the time already elapsed from it.
     */
    private static final int LIMIT_TIME = 60;

    private Timer timer;
    /**
     * Seconds left to show. Each tick shows the value and then decrements it, and 0 ends the
     * countdown.
     */
    private int currentTime;

    private Handler mHandler;

    public CodeEditText(Context context) {
        this(context, null);
    }

    public CodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mCtx = context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View rootView = LayoutInflater.from(context).inflate(ResIdUtil.getLayoutResId(context, "rn_code_edittext"), CodeEditText.this, true);
        int mTvResId = ResIdUtil.getIdResId(context, "rn_code_edittext_time_tv");
        mEt = (EditText) rootView.findViewById(ResIdUtil.getIdResId(context, "rn_code_edittext_et"));
        mEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEt.addTextChangedListener(this);
        mCodeTv = (TextView) rootView.findViewById(mTvResId);
        mCodeTv.setOnClickListener(this);
        mCodeTv.setText(ResIdUtil.getStringResId(mCtx, "rn_code_edittext_require_code"));
        mCodeTv.setClickable(true);
    }

    /**
     * Returns the trimmed entered code; unlike getContent, it has no null guard on the text.
     */
    public String getCode() {
        return mEt.getText().toString().trim();
    }

    /**
     * Setting the text fires onTextChanged, so the text listener also sees this value.
     */
    public void setTempCode(String mCode) {
        mEt.setText(mCode);
    }

    public boolean setFocus() {
        return mEt.requestFocus();
    }

    public void startCountDown() {
        startCountDown(LIMIT_TIME);
    }

    /**
     * Resumes a countdown after duration seconds have passed. With 20, the label counts from 40s.
     * With 60 or more, the label is reset to the prompt and made tappable, and no Timer starts.
     */
    public void countDown(int duration) {
        int limit = LIMIT_TIME - duration;
        if (limit <= 0) {
            mCodeTv.setText(ResIdUtil.getStringResId(mCtx, "rn_code_edittext_require_code"));
            mCodeTv.setClickable(true);
        } else {
            startCountDown(limit);
        }
    }

    /**
     * Ticks start at once and then repeat every 1000 ms. Starting from 40, the label shows 40s
     * down to 1s with taps off. The 41st tick sees 0, restores the prompt, makes it tappable and
     * stops the Timer.
     */
    private void startCountDown(int time) {
        cancelTimer();
        currentTime = time;
        mHandler = new Handler(Looper.getMainLooper());
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (0 == currentTime) {
                            mCodeTv.setText(ResIdUtil.getStringResId(mCtx, "rn_code_edittext_require_code"));
                            mCodeTv.setClickable(true);
                            cancelTimer();
                        } else {
                            // While the label is not clickable it ignores taps, so onRequireCode
                            // cannot fire mid-countdown.
                            mCodeTv.setClickable(false);
                            String str = currentTime-- + "s";
                            mCodeTv.setText(str);
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Only stops the ticks; the label keeps its last text and stays untappable.
     */
    public void cancelCountDown() {
        cancelTimer();
    }

    /**
     * Nulling the field makes later calls do nothing.
     */
    private void cancelTimer() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    public void setOnClickCodeListener(OnClickCodeListener onClickCodeListener) {
        this.onClickCodeListener = onClickCodeListener;
    }

    public void setOnTextChangedListener(OnTextChangedListener onTextChangedListener) {
        this.onTextChangedListener = onTextChangedListener;
    }

    /**
     * Reports the whole current text, not just the changed range, with this compound view as the
     * source.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (null != onTextChangedListener) {
            onTextChangedListener.onTextChanged(this, s.toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        if (v == mCodeTv) {
            if (null != onClickCodeListener) {
                onClickCodeListener.onRequireCode();
            }
        }
    }

    /**
     * 回调获取验证码按钮
     */
    public interface OnClickCodeListener {
        void onRequireCode();
    }

    /**
     * Returns "" when the field has no text; otherwise returns the trimmed text.
     */
    public String getContent() {
        if (null == mEt.getText() || null == mEt.getText().toString()) {
            return "";
        }
        return mEt.getText().toString().trim();
    }
}
