/*
 * Text field flanked by two optional icons, configured once from custom XML attributes at
 * inflation. Every attribute is optional: a missing icon hides its view, and a missing hint or
 * unknown input type keeps the layout's value. Text changes go to OnTextChangedListener. A
 * left-icon tap goes to OnIconClickListener, while a right-icon tap always toggles password
 * masking.
 */
package com.rn.sdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rn.sdk.util.ResIdUtil;

public class IconEditText extends LinearLayout implements TextWatcher, View.OnClickListener {

    private ImageView mLeftIcon;
    private EditText mEt;
    private ImageView mRightIcon;
    private Context mCtx;

    private OnIconClickListener onIconClickListener;
    private OnTextChangedListener onTextChangedListener;

    public IconEditText(Context context) {
        this(context, null);
    }

    public IconEditText(Context context, AttributeSet attrs) {
        // 自定义 attrs 构造，布局中需要设置自定义属性
        super(context, attrs);
        this.mCtx = context;
        init(context, attrs);
    }

    /**
     * 初始化，关联自定义视图
     */
    private void init(Context context, AttributeSet attrs) {
        View rootView = LayoutInflater.from(context).inflate(ResIdUtil.getLayoutResId(context, "rn_icon_edittext"), IconEditText.this, true);
        int mLeftIconResId = ResIdUtil.getIdResId(context, "rn_icon_edittext_left_icon");
        int mEtResId = ResIdUtil.getIdResId(context, "rn_icon_edittext_et");
        int mRightIconResId = ResIdUtil.getIdResId(context, "rn_icon_edittext_right_icon");

        mLeftIcon = (ImageView) rootView.findViewById(mLeftIconResId);
        mLeftIcon.setOnClickListener(this);
        mEt = (EditText) rootView.findViewById(mEtResId);
        mEt.addTextChangedListener(this);
        mRightIcon = (ImageView) rootView.findViewById(mRightIconResId);
        mRightIcon.setOnClickListener(this);
        // 获取自定义属性
        int[] attrIds = ResIdUtil.getCustomEditAttrIdentifers(context);
        // attrIds comes from ResIdUtil, and each value below is read at the index that
        // getCustomAttrsId gives for its name within that array.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, attrIds, 0, 0);
        try {
            // 左侧图标
            Drawable left_icon = ta.getDrawable(ResIdUtil.getCustomAttrsId("rn_left_icon"));
            // Without a drawable the icon is GONE, so it takes no space and gets no taps.
            if (null != left_icon) {
                mLeftIcon.setImageDrawable(left_icon);
            } else {
                mLeftIcon.setVisibility(GONE);
            }
            // 右侧图标
            Drawable right_icon = ta.getDrawable(ResIdUtil.getCustomAttrsId("rn_right_icon"));
            if (null != right_icon) {
                mRightIcon.setImageDrawable(right_icon);
            } else {
                mRightIcon.setVisibility(GONE);
            }
            // 提示文字
            String hint = ta.getString(ResIdUtil.getCustomAttrsId("rn_et_hint"));
            if (!TextUtils.isEmpty(hint)) {
                mEt.setHint(hint);
            }
            // 输入类型
            String inputType = ta.getString(ResIdUtil.getCustomAttrsId("rn_input_type"));
            // Only "phone", "password" and "number" change the input type; any other or absent
            // value keeps the type set in the layout.
            if ("phone".equals(inputType)) {
                mEt.setInputType(InputType.TYPE_CLASS_PHONE);
            } else if ("password".equals(inputType)) {
                // The password variation is combined with the text class, since a variation alone
                // names no input class.
                mEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            } else if ("number".equals(inputType)) {
                mEt.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        } catch (Exception e) {
            // A failure is printed, and the attributes after it are skipped, so those keep their
            // layout values.
            e.printStackTrace();
        } finally {
            // Recycled in finally, so the TypedArray is released even after a failure.
            ta.recycle();
        }
    }

    public boolean setFocus() {
        return mEt.requestFocus();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Forwards the full text with this compound view as the source, and only when s is
        // present.
        if (null != onTextChangedListener && null != s) {
            onTextChangedListener.onTextChanged(this, s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void setOnTextChangedListener(OnTextChangedListener onTextChangedListener) {
        this.onTextChangedListener = onTextChangedListener;
    }


    /**
     * 点击左右图标回调接口
     */
    public interface OnIconClickListener {
        /**
         * onRightIconClick is never called by this class, because right-icon taps go to
         * togglePasswordTextShow.
         */
        void onLeftIconClick(View icon);
        void onRightIconClick(View icon);
    }

    public void setOnIconClickListener(OnIconClickListener onIconClickListener) {
        this.onIconClickListener = onIconClickListener;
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

    /**
     * 清空文本
     */
    public void cleanContent() {
        // Clearing the field fires onTextChanged with an empty string.
        mEt.setText("");
    }

    /**
     * The test is by identity with the shared PasswordTransformationMethod instance. Masked text
     * is revealed and the icon becomes rn_set_pwd; any other method, including none, is replaced
     * by masking with rn_set_pwd_closed.
     */
    public void togglePasswordTextShow() {
        if (mEt.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
            mEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mRightIcon.setImageResource(ResIdUtil.getDrawableResId(mCtx, "rn_set_pwd"));
        } else {
            mEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mRightIcon.setImageResource(ResIdUtil.getDrawableResId(mCtx, "rn_set_pwd_closed"));
        }
        // The cursor goes to the end of the trimmed text. With "ab  " it lands at 2, before the
        // trailing spaces.
        if (!TextUtils.isEmpty(getContent())) {
            mEt.setSelection(getContent().length());
        }
    }

    @Override
    public void onClick(View v) {
        if (mLeftIcon == v) {
            if (null != onIconClickListener) {
                // The listener receives this whole compound view, not the icon view itself.
                onIconClickListener.onLeftIconClick(IconEditText.this);
            }
        } else if (mRightIcon == v) {
            togglePasswordTextShow();
        }
    }
}
