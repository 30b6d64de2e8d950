/*
 * Settings row with an icon, a label, and a status text with a dot, tapped as one inner layout.
 * The icon and label come from custom XML attributes at inflation. The status text and dot keep
 * their layout state until finishSetting is called. A tap on the inner layout goes to
 * OnIconClickListener with this row as the source.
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

public class SettingView extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout mRelativeLayout;
    private ImageView mIcon;
    private TextView mContentView;
    private View mDotView;
    private TextView mFlagView;
    private Context mCtx;

    private OnIconClickListener listener;

    public SettingView(Context context) {
        this(context, null);
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mCtx = context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View rootView = LayoutInflater.from(context).inflate(ResIdUtil.getLayoutResId(context, "rn_setting_view"), SettingView.this, true);
        int mRelativeLayoutResId = ResIdUtil.getIdResId(context, "rn_setting_view_layout");
        int mDotViewResId = ResIdUtil.getIdResId(context, "rn_setting_view_dot_view");
        int mFlagViewResId = ResIdUtil.getIdResId(context, "rn_setting_view_setting_tv");
        int mIconResId = ResIdUtil.getIdResId(context, "rn_setting_view_icon");
        int mContentViewResId = ResIdUtil.getIdResId(context, "rn_setting_view_tv");

        mRelativeLayout = (RelativeLayout) rootView.findViewById(mRelativeLayoutResId);
        mDotView = rootView.findViewById(mDotViewResId);
        mFlagView = (TextView) rootView.findViewById(mFlagViewResId);
        mIcon = (ImageView) rootView.findViewById(mIconResId);
        mContentView = (TextView) rootView.findViewById(mContentViewResId);

        // Only the inner layout is listened to, and setEnabled also acts on it alone.
        mRelativeLayout.setOnClickListener(this);

        // 获取自定义属性
        int[] attrIds = ResIdUtil.getCustomEditAttrIdentifers(context);
        // Each value is read at the index that getCustomAttrsId gives for its name within attrIds.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, attrIds, 0, 0);
        try {
            // 图标
            Drawable left_icon = ta.getDrawable(ResIdUtil.getCustomAttrsId("rn_setting_icon"));
            // Unlike the icon widgets, a missing icon keeps the layout's image instead of being
            // hidden.
            if (null != left_icon) {
                mIcon.setImageDrawable(left_icon);
            }

            // 文本内容
            String content = ta.getString(ResIdUtil.getCustomAttrsId("rn_text_content"));
            if (!TextUtils.isEmpty(content)) {
                mContentView.setText(content);
            }
        } catch (Exception e) {
            // A failure is printed and the remaining attributes are skipped; the TypedArray is
            // still recycled.
            e.printStackTrace();
        } finally {
            if (null != ta) {
                ta.recycle();
            }
        }

    }

    /**
     * true shows the already-set text and hides the dot; false shows the not-set text and shows
     * the dot.
     */
    public void finishSetting(boolean b) {
        if (b) {
            mFlagView.setText(ResIdUtil.getStringResId(mCtx, "rn_user_center_account_manage_already_setting"));
            mDotView.setVisibility(View.GONE);
        } else {
            mFlagView.setText(ResIdUtil.getStringResId(mCtx, "rn_user_center_account_manage_no_setting"));
            mDotView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the inner layout's state changes, which stops its taps from reaching onClick. The row's
     * own enabled flag is left as is, because super is not called.
     */
    @Override
    public void setEnabled(boolean enabled) {
        mRelativeLayout.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        if (mRelativeLayout == v) {
            if (null != listener) {
                // The listener receives this row, not the inner layout that was tapped.
                listener.onClick(SettingView.this);
            }
        }
    }

    public void setOnIconClickListener(OnIconClickListener listener) {
        this.listener = listener;
    }

    public interface OnIconClickListener {
        void onClick(View icon);
    }
}
