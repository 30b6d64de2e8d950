/*
 * Stores and reads an int under the shared-preference key "tthiddenmoney";
 * TouTiaoAPI.trackPurchase reports this value instead of the order amount whenever it differs from
 * Integer.MIN_VALUE.
 */
package com.rn.sdk.ad.helper;

import android.content.Context;

import com.rn.sdk.util.SharedPreferenceUtil;

public class ConfigHelper {
    public static void setTtHiddenMoney (Context context, int money) {
        SharedPreferenceUtil.putInt(context, "tthiddenmoney", money);
    }

    public static int getTtHiddenMoney (Context context) {
        return SharedPreferenceUtil.getInt(context, "tthiddenmoney");
    }
}
