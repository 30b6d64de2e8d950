/*
 * Shows SDK toasts in two forms: an icon-and-text toast inflated from the rn_toast layout and
 * placed near the top, and a plain centred text toast. The login-success helpers build their
 * message from string resources and the user name, and choose an icon by login kind. showError
 * maps an error code to a string resource named after it. All ids are looked up by name through
 * ResIdUtil.
 */
package com.rn.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rn.sdk.Constants;
import com.rn.sdk.entity.User;

public class ToastUtil {

    private static String NETWORK_GENERAL_ERROR_HINT = "网络异常,请稍后重试";

    // 带图标的toast视图
    private static View getToastView(Context context, int resId, String toastContentText) {
        // Inflated with no parent. rn_toast must contain an ImageView rn_toast_icon and a TextView
        // rn_toast_content, or the casts or setters below fail.
        View rootView = LayoutInflater.from(context).inflate(ResIdUtil.getLayoutResId(context, "rn_toast"), null);
        ImageView toastIconImg = (ImageView) rootView.findViewById(ResIdUtil.getIdResId(context, "rn_toast_icon"));
        TextView toastContentTv = (TextView) rootView.findViewById(ResIdUtil.getIdResId(context, "rn_toast_content"));
        toastIconImg.setImageResource(resId);
        toastContentTv.setText(toastContentText);
        return rootView;
    }

    // 显示toast
    public static void show(Context context, int resId, String toastContentText) {
        View rootView = getToastView(context, resId, toastContentText);
        Toast toast = new Toast(context);
        // Placed at the top, centred horizontally, 12dp down converted to pixels.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DimensionUtil.dip2px(context, 12));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(rootView);
        toast.show();
    }

    // 显示游客登录成功toast
    public static void showGuestLoginSuccess(Context context, String userName) {
        show(context, ResIdUtil.getDrawableResId(context, "rn_toast_guest_login"), context.getString(ResIdUtil.getStringResId(context, "rn_login_success_hint1")) + userName + context.getString(ResIdUtil.getStringResId(context, "rn_login_success_hint2")) + "");
    }

    // 显示游客登录成功toast
    public static void showGuestLoginSuccess(Context context, User user) {
        String userName = user.getName();
        int resId = ResIdUtil.getDrawableResId(context, "rn_toast_guest_login");
        // The default is the guest wording, with one hint string on each side of the name; the
        // trailing "" adds nothing.
        String text = context.getString(ResIdUtil.getStringResId(context, "rn_login_success_hint1")) + userName + context.getString(ResIdUtil.getStringResId(context, "rn_login_success_hint2")) + "";

        // A WeChat link is checked before QQ, so a user linked to both gets the WeChat icon.
        // Either link drops the first hint and keeps only the name plus the second hint.
        if (user.isLinkedToWX()) {
            resId = ResIdUtil.getDrawableResId(context, "rn_wx_login_icon_s");
            text = userName + context.getString(ResIdUtil.getStringResId(context, "rn_login_success_hint2"));
        } else if (user.isLinkedToQQ()) {
            resId = ResIdUtil.getDrawableResId(context, "rn_qq_login_icon_s");
            text = userName + context.getString(ResIdUtil.getStringResId(context, "rn_login_success_hint2"));
        }

        show(context, resId, text);
    }

    // 显示手机登录成功toast
    public static void showPhoneLoginSuccess(Context context, String userName) {
        show(context, ResIdUtil.getDrawableResId(context, "rn_toast_phone_login"), userName + context.getString(ResIdUtil.getStringResId(context, "rn_login_success_hint2")));
    }

    // 显示错误码对应的错误描述
    public static void showError(Context context, com.rn.sdk.entity.Error error) {
        // The null-response, network-exception and HTTP-status codes, and -404, all share one
        // fixed message instead of a per-code resource.
        int errorCode = error.getCode();

        // 网络类错误统一提示
        if (errorCode == Constants.NETWORK_RESPONSE_NULL || errorCode == Constants.NETWORK_EXCEPTION
                || errorCode == Constants.NETWORK_HTTP_RESPOSNE_CODE_ERROR || errorCode == -404) {
            Logger.e("NETWORK_GENERAL_ERROR_HINT = " + NETWORK_GENERAL_ERROR_HINT);
            show(context, NETWORK_GENERAL_ERROR_HINT);
            return;
        }
        // Other codes look up a string named rn_err_ plus the code, e.g. code 1001 becomes
        // rn_err_1001. An id of 0 means no such string, so error.toString() is shown instead.
        int errorResId = ResIdUtil.getStringResId(context, "rn_err_" + errorCode);

        if (errorResId == 0) {
            show(context, error.toString());
        } else {
            showError(context, errorResId);
        }
    }

    public static void showErrorContent(Context context, com.rn.sdk.entity.Error error) {
        show(context, error.getMsg());
    }

    // 显示错误码对应的错误描述
    public static void showError(Context context, int errorResId) {
        // An unknown id makes getString throw; showError(Error) only calls this with a non-zero
        // id.
        show(context, context.getResources().getString(errorResId));
    }

    // 显示文字toast
    public static void show(Context context, String text) {
        try {
            // Null or empty text shows nothing, and any exception while building or showing the
            // toast is swallowed.
            if (TextUtils.isEmpty(text))
                return;
            Toast tst = Toast.makeText(context, text, Toast.LENGTH_LONG);

            // 设置toast显示的位置
            tst.setGravity(Gravity.CENTER, 0, 0);
            // 获取toast的view的message id
            int messageId = Resources.getSystem().getIdentifier("message", "id", "android");
            // 通过id获取view; an app that targets SDK 30 or higher gets no view on Android 11+
            TextView v = tst.getView() == null ? null : (TextView) tst.getView().findViewById(messageId);
            // The text is centred only when the default view exposes a message TextView; otherwise
            // the toast still shows without that alignment.
            if (v != null)
                // 设置显示的文字居中对齐
                v.setGravity(Gravity.CENTER);
            tst.show();
        } catch (Exception e) {
        }
    }
}
