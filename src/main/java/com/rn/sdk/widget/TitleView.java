/*
 * Title bar with a back icon and a title text taken from the custom "rn_title" attribute at
 * inflation. A tap on the back icon calls OnBackListener with this bar as the source; without a
 * listener, the tap does nothing.
 */
package com.rn.sdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rn.sdk.util.ResIdUtil;

public class TitleView extends RelativeLayout implements View.OnClickListener {

    private ImageView mBackIv;
    private TextView mTitleTv;

    private OnBackListener onBackListener;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View rootView = LayoutInflater.from(context).inflate(ResIdUtil.getLayoutResId(context, "rn_title"), TitleView.this, true);
        int mBackIvResId = ResIdUtil.getIdResId(context, "rn_title_back");
        int mTvResId = ResIdUtil.getIdResId(context, "rn_title_tv");

        mBackIv = (ImageView) rootView.findViewById(mBackIvResId);
        mBackIv.setOnClickListener(this);
        mTitleTv = (TextView) rootView.findViewById(mTvResId);

        // 获取自定义属性
        int[] attrIds = ResIdUtil.getCustomEditAttrIdentifers(context);
        // The title is read at the index that getCustomAttrsId gives within attrIds; a missing or
        // empty title keeps the layout's text.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, attrIds, 0, 0);
        try {
            // 标题
            String title = ta.getString(ResIdUtil.getCustomAttrsId("rn_title"));
            if (!TextUtils.isEmpty(title)) {
                mTitleTv.setText(title);
            }
        } catch (Exception e) {
            // A failure is printed and leaves the title as it is in the layout; recycle still runs
            // in finally.
            e.printStackTrace();
        } finally {
            if (null != ta) {
                ta.recycle();
            }
        }
    }

    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener, so other views never reach this
        // callback.
        if (v == mBackIv) {
            if (null != onBackListener) {
                onBackListener.onBack(TitleView.this);
            }
        }
    }

    /**
     * 返回键
     */
    public interface OnBackListener {
        void onBack(View v);
    }
}
