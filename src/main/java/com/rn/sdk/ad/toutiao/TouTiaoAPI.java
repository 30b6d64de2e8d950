/*
 * TouTiao side of AdAPI, reached by reflection with the same static signatures. Each tracking
 * method builds a map from a generic key to its TouTiao key and passes it to KeysChecker.check,
 * stopping when that returns null. It then reads values from params using the keys in the returned
 * map and forwards them to TouTiaoInternalAPI. Purchases also pass a metadata-driven gate and may
 * have their amount replaced by the value stored through ConfigHelper.
 */
package com.rn.sdk.ad.toutiao;

import android.app.Activity;
import android.content.Context;

import com.rn.sdk.ad.Keys;
import com.rn.sdk.ad.helper.ConfigHelper;
import com.rn.sdk.ad.helper.KeysChecker;
import com.rn.sdk.handler.ActivateFlagHandler;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.MetadataUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 头条广告追踪平台接口封装
 *
 */
public class TouTiaoAPI {

    /**
     * SDK 初始化
     * @param context
     * @param params
     */
    public static void init(Context context, JSONObject params) {
        Map<String, String> keys = new HashMap<>();
        keys.put(Keys._APP_NAME, Keys.TOUTIAO_APP_NAME);
        keys.put(Keys.TOUTIAO_APP_ID, "");
        Map<String, String> checkedKeys = KeysChecker.check(params, keys);
        if (checkedKeys == null) return;

        // optString gives "" and optInt gives 0 when the key is missing; the channel comes from
        // app metadata, not from params.
        String appName = params.optString(checkedKeys.get(Keys._APP_NAME));
        String channel = MetadataUtil.getPlatform(context);
        int appId = params.optInt(checkedKeys.get(Keys.TOUTIAO_APP_ID));
        TouTiaoInternalAPI.init(context, appName, channel, appId);
    }

    /**
     * 用于追踪用户使用时长的功能, 此接口需要在应用每个页面的 onResume 事件中调用。
     * @param activity
     */
    public static void onResume(Activity activity){
        TouTiaoInternalAPI.onResume(activity);
    }

    /**
     * 用于追踪用户的使用时长功能，此接口需要在应用每个页面的 onPause 事件中调用。
     * @param activity
     */
    public static void onPause(Activity activity){
        TouTiaoInternalAPI.onPause(activity);
    }

    /**
     * 追踪注册
     * @param context
     * @param params register_method
     */
    public static void trackRegister(Context context, JSONObject params) {
        Map<String, String> keys = new HashMap<>();
        keys.put(Keys._REGISTER_METHOD, Keys.TOUTIAO_REGISTER_METHOD);
        Map<String, String> checkedKeys = KeysChecker.check(params, keys);
        if (checkedKeys == null) return;

        String method = params.optString(checkedKeys.get(Keys._REGISTER_METHOD));
        TouTiaoInternalAPI.trackRegister(method);
    }

    /**
     * 追踪支付事件
     * @param context
     * @param params
     */
    public static void trackPurchase(Context context, JSONObject params) {

        // A purchase is dropped only when the track state is "0" and the current time in epoch
        // seconds is later than the activation midnight value, which must therefore also be in
        // seconds. For example, state "0" with now at 1001 and midnight at 1000 drops it, while
        // any other state always passes.
        String ifFilterIap = MetadataUtil.getTrackIabState(context);
        long nowSeconds = System.currentTimeMillis() / 1000;
        long actMidnight = ActivateFlagHandler.getActivateMidnightTimestamp(context);
        if ("0".equalsIgnoreCase(ifFilterIap) && nowSeconds > actMidnight) {
            Logger.e("TouTiaoAPI.trackPurchase(...) is prevented by the policy");
            return;
        }

        Logger.e("--- TouTiaoAPI.trackPurchase(...) is called successfully ---");

        Map<String, String> keys = new HashMap<>();
        keys.put(Keys._CONTENT_TYPE, Keys.TOUTIAO_CONTENT_TYPE);
        keys.put(Keys._CONTENT_NAME, Keys.TOUTIAO_CONTENT_NAME);
        keys.put(Keys._CONTENT_ID, Keys.TOUTIAO_CONTENT_ID);
        keys.put(Keys._PAYMENT_CHANNEL, Keys.TOUTIAO_PAYMENT_CHANNEL);
        keys.put(Keys._CURRENCY_AMOUNT, Keys.TOUTIAO_CURRENCY_AMOUNT);
        Map<String, String> checkedKeys = KeysChecker.check(params, keys);
        if (checkedKeys == null) return;

        String content_type = params.optString(checkedKeys.get(Keys._CONTENT_TYPE));
        String content_name = params.optString(checkedKeys.get(Keys._CONTENT_NAME));
        String content_id = params.optString(checkedKeys.get(Keys._CONTENT_ID));
        String payment_channel = params.optString(checkedKeys.get(Keys._PAYMENT_CHANNEL));

        // optInt coerces its input: "30" gives 30, 6.5 gives 6, and a missing or non-numeric value
        // gives 0.
        int     currency_amount = params.optInt(checkedKeys.get(Keys._CURRENCY_AMOUNT));
        
        // Any stored value other than Integer.MIN_VALUE replaces the order amount; with 6 stored,
        // an order of 30 is reported as 6.
        if (ConfigHelper.getTtHiddenMoney(context) != Integer.MIN_VALUE) {
            currency_amount = ConfigHelper.getTtHiddenMoney(context);
            Logger.d("TRACKING MONEY IS CHANGED TO => " + currency_amount);
        }

        TouTiaoInternalAPI.trackPurchase(
                content_type,
                content_name,
                content_id,
                payment_channel,
                currency_amount);
    }

    /**
     * 用户追踪统计 登录
     * @param context
     * @param params user_id
     */
    public static void trackLogin(Context context, JSONObject params) {
        Map<String, String> keys = new HashMap<>();
        keys.put(Keys._USER_ID, Keys.TOUTIAO_USER_ID);
        Map<String, String> checkedKeys = KeysChecker.check(params, keys);
        if (checkedKeys == null) return;

        String userId = params.optString(checkedKeys.get(Keys._USER_ID));
        TouTiaoInternalAPI.trackLogin(userId);
    }

    /**
     * 自定义事件追踪
     * @param context
     * @param params event_name & event_params
     */
    public static void trackCustomEvent(Context context, JSONObject params) {

        Map<String, String> keys = new HashMap<>();
        keys.put(Keys._EVENT_NAME, Keys.TOUTIAO_EVENT_NAME);
        keys.put(Keys._EVENT_PARAMS, Keys.TOUTIAO_EVENT_PARAMS);
        Map<String, String> checkedKeys = KeysChecker.check(params, keys);
        if (checkedKeys == null) return;

        String eventName = params.optString(checkedKeys.get(Keys._EVENT_NAME));
        // optJSONObject gives null when the value is missing or not a JSON object, and that null
        // is forwarded as is.
        JSONObject eventParams = params.optJSONObject(checkedKeys.get(Keys._EVENT_PARAMS));
        TouTiaoInternalAPI.trackCustomEvent(eventName, eventParams);
    }


    /**
     * 登出
     * @param context
     */
    public static void logout(Context context) {
        // The context is not needed; this passes through to TouTiaoInternalAPI.logout, which sets
        // the user id to null.
        TouTiaoInternalAPI.logout();
    }

}
