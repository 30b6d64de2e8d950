/*
 * Read-only row showing a text between two optional icons, configured once from custom XML
 * attributes at inflation. A missing icon hides its view, and a missing or empty text keeps the
 * layout's text. The class has no listeners or setters, so it offers no way to change the row
 * after construction.
 */
package com.rn.sdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rn.sdk.util.ResIdUtil;

public class IconTextView extends RelativeLayout {

    private ImageView mLeftIcon;
    private TextView mContentTv;
    private ImageView mRightIcon;

    public IconTextView(Context context) {
        this(context, null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View rootView = LayoutInflater.from(context).inflate(ResIdUtil.getLayoutResId(context, "rn_icon_textview"), IconTextView.this, true);
        int mLeftIconResId = ResIdUtil.getIdResId(context, "rn_icon_textview_left_icon");
        int mContentTvResId = ResIdUtil.getIdResId(context, "rn_icon_textview_content");
        int mRightIconResId = ResIdUtil.getIdResId(context, "rn_icon_textview_right_icon");

        mLeftIcon = (ImageView) rootView.findViewById(mLeftIconResId);
        mContentTv = (TextView) rootView.findViewById(mContentTvResId);
        mRightIcon = (ImageView) rootView.findViewById(mRightIconResId);


        // 获取自定义属性
        int[] attrIds = ResIdUtil.getCustomEditAttrIdentifers(context);
        // Each value is read at the index that getCustomAttrsId gives for its name within attrIds.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, attrIds, 0, 0);
        try {
            // 左侧图标
            Drawable left_icon = ta.getDrawable(ResIdUtil.getCustomAttrsId("rn_left_icon"));
            if (null != left_icon) {
                mLeftIcon.setImageDrawable(left_icon);
            } else {
                // GONE makes the missing icon take no space in the row.
                mLeftIcon.setVisibility(GONE);
            }
            // 右侧图标
            Drawable right_icon = ta.getDrawable(ResIdUtil.getCustomAttrsId("rn_right_icon"));
            if (null != right_icon) {
                mRightIcon.setImageDrawable(right_icon);
            } else {
                mRightIcon.setVisibility(GONE);
            }

            // 文本内容
            String content = ta.getString(ResIdUtil.getCustomAttrsId("rn_text_content"));
            if (!TextUtils.isEmpty(content)) {
                mContentTv.setText(content);
            }
        } catch (Exception e) {
            // A failure is printed and the remaining attributes are skipped; recycle still runs in
            // finally.
            e.printStackTrace();
        } finally {
            ta.recycle();
        }
    }
}
