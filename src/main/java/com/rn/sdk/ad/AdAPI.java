/*
 * Forwards ad-tracking calls to one platform class whose name is chosen from app metadata: SDK
 * start, page resume and pause, register, purchase, login, custom events and logout. Each public
 * method first resolves that name through _API_NAME_, which caches it in a static field. It then
 * calls the same-named public static method on that class through RefHelper.invokeStaticMethod
 * with fixed parameter types, so the target must declare exactly those signatures. When no class
 * name is configured, each method only logs and returns, and reflection failures show up only in
 * the log.
 */
package com.rn.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.rn.sdk.ad.helper.RefHelper;
import com.rn.sdk.entity.QueryOrder;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.MetadataUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告追踪统一API
 *
 * 对具体的媒体投放平台API进行封装，目前仅针对头条广告平台
 *
 */
public class AdAPI {
    /**
     * Cached implementation class name; empty means either not yet resolved or no platform
     * configured. Because the cache test is isEmpty, an app with no platform re-reads metadata on
     * every call.
     */
    private static String AD_API_CLASS_NAME = "";

    /**
     * 根据元数据配置确定广告平台实现类名，结果会被缓存
     * @param context
     * @return 实现类名，未配置时为空串
     */
    public static String _API_NAME_(Context context) {
        // Metadata is read only while the cache is empty; once a name is stored it stays for the
        // life of the process.
        if (TextUtils.isEmpty(AD_API_CLASS_NAME)) {
            String AD_API_TYPE_ = MetadataUtil.getContainsLog(context);
            // Only the value "1" selects an implementation; any other value, including null,
            // leaves the name empty and turns every call into a no-op.
            if ("1".equalsIgnoreCase(AD_API_TYPE_)) {
                AD_API_CLASS_NAME = "com.rn.sdk.ad.toutiao.TouTiaoAPI";
            }
            Logger.d("AD_API_TYPE_ => " + AD_API_TYPE_);
            Logger.d("AD_API_CLASS_NAME => " + AD_API_CLASS_NAME);
        }
        return AD_API_CLASS_NAME;
    }

    /**
     * 广告追踪分析 SDK初始化
     * @param context
     * @param params app_name
     */
    public static void init(Context context, JSONObject params) {
        Logger.d("AdAPI.init() called, params : " + params);

        // The local shadows the static field of the same name and holds the cached value just
        // returned.
        String AD_API_CLASS_NAME = _API_NAME_(context);
        if (! TextUtils.isEmpty(AD_API_CLASS_NAME)) {
            // RefHelper catches lookup and invoke exceptions, so a missing class or a signature
            // mismatch on the target only shows in the log.
            RefHelper.invokeStaticMethod(
                    AD_API_CLASS_NAME,
                    "init",
                    new Class[]{Context.class, JSONObject.class},
                    new Object[]{context, params} );
        }
    }

    /**
     * 用于追踪用户使用时长的功能, 此接口需要在应用每个页面的 onResume 事件中调用。
     * @param activity
     */
    public static void onResume(Activity activity) {
        Logger.d("AdAPI.onResume() called");
        // Metadata is looked up through the activity's base context rather than the activity
        // itself.
        String AD_API_CLASS_NAME = _API_NAME_(activity.getBaseContext());
        if (! TextUtils.isEmpty(AD_API_CLASS_NAME)) {
            RefHelper.invokeStaticMethod(
                    AD_API_CLASS_NAME,
                    "onResume",
                    new Class[]{ Activity.class },
                    new Object[]{activity} );
        }
    }

    /**
     * 用于追踪用户的使用时长功能，此接口需要在应用每个页面的 onPause 事件中调用。
     * @param activity
     */
    public static void onPause(Activity activity) {
        Logger.d("AdAPI.onPause() called");
        String AD_API_CLASS_NAME = _API_NAME_(activity.getBaseContext());
        if (! TextUtils.isEmpty(AD_API_CLASS_NAME)) {
            RefHelper.invokeStaticMethod(
                    AD_API_CLASS_NAME,
                    "onPause",
                    new Class[]{ Activity.class },
                    new Object[]{activity} );
        }
    }

    /**
     * 追踪注册
     * @param context
     * @param params register_method
     */
    public static void trackRegister(Context context, JSONObject params) {
        Logger.d("AdAPI.trackRegister() called, params : " + params);
        String AD_API_CLASS_NAME = _API_NAME_(context);
        if (! TextUtils.isEmpty(AD_API_CLASS_NAME)) {
            RefHelper.invokeStaticMethod(
                    AD_API_CLASS_NAME,
                    "trackRegister",
                    new Class[]{Context.class, JSONObject.class},
                    new Object[]{context, params} );
        }
    }

    /**
     * 追踪付费
     * @param context
     * @param order
     */
    public static void trackPurchase(Context context, QueryOrder order) {
        // Maps the order onto the generic keys from Keys, using getCno as the order id, and hands
        // the result to the JSON overload.
        JSONObject params = new JSONObject();
        try {
            params.put(Keys._ORDER_ID, order.getCno());
            params.put(Keys._CONTENT_TYPE, order.getContentType());
            params.put(Keys._CONTENT_NAME, order.getContentName());
            params.put(Keys._CONTENT_ID, order.getContentId());
            params.put(Keys._PAYMENT_CHANNEL, order.getChannel());
            params.put(Keys._CURRENCY_AMOUNT, order.getCurrencyAmount());

            trackPurchase(context, params);
        } catch (JSONException e) {
            // Reached when a put fails; nothing is forwarded for this order.
            e.printStackTrace();
        }
    }

    /**
     * 追踪付费
     *
     * 每发生一次付费行为则会产生一次付费追踪。付费追踪事件包含内容类型、内容名称、内容ID、
     * 支付渠道（payment channel）和付费金额。每次付费行为必须单独调用此接口。
     *
     * @param context
     * @param params
     */
    public static void trackPurchase(Context context, JSONObject params) {
        Logger.d("AdAPI.trackPurchase() called, params : " + params);

        // Params are forwarded as given; the TouTiao implementation reads the content, channel and
        // amount keys but not order_id.
        String AD_API_CLASS_NAME = _API_NAME_(context);
        if (! TextUtils.isEmpty(AD_API_CLASS_NAME)) {
            RefHelper.invokeStaticMethod(
                    AD_API_CLASS_NAME,
                    "trackPurchase",
                    new Class[]{Context.class, JSONObject.class},
                    new Object[]{context, params} );
        }
    }

    /**
     * 追踪登录
     * @param context
     * @param params user_id
     */
    public static void trackLogin(Context context, JSONObject params) {
        Logger.d("AdAPI.trackLogin() called, params : " + params);
        String AD_API_CLASS_NAME = _API_NAME_(context);
        if (! TextUtils.isEmpty(AD_API_CLASS_NAME)) {
            RefHelper.invokeStaticMethod(
                    AD_API_CLASS_NAME,
                    "trackLogin",
                    new Class[]{Context.class, JSONObject.class},
                    new Object[]{context, params} );
        }
    }

    /**
     * 自定义追踪
     * @param context
     * @param params event_name & event_params
     */
    public static void trackCustomEvent(Context context, JSONObject params) {
        Logger.d("AdAPI.trackCustomEvent() called, params : " + params);
        String AD_API_CLASS_NAME = _API_NAME_(context);
        // Same empty-name guard as the other methods, written as an early return.
        if (TextUtils.isEmpty(AD_API_CLASS_NAME)) {
            return;
        }

        RefHelper.invokeStaticMethod(
                AD_API_CLASS_NAME,
                "trackCustomEvent",
                new Class[]{Context.class, JSONObject.class},
                new Object[]{context, params} );
    }

    /**
     * 用户登出
     * @param context
     */
    public static void logout(Context context) {
        Logger.d("AdAPI.logout() called");
        String AD_API_CLASS_NAME = _API_NAME_(context);
        if (TextUtils.isEmpty(AD_API_CLASS_NAME)) {
            return;
        }

        RefHelper.invokeStaticMethod(
                AD_API_CLASS_NAME,
                "logout",
                new Class[]{Context.class},
                new Object[]{context} );
    }

}
