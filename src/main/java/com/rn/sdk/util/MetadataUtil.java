/*
 * Reads settings from the application's manifest meta-data: game, platform, advertising and social
 * app IDs. Every getter goes through getMetadata and returns an empty string or a default instead
 * of null when a key is missing. Integer keys become text only when positive, and getValue accepts
 * either a string or a positive int under the same key.
 */
package com.rn.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class MetadataUtil {
    private static String RN_GAME_ID = "RN_GAME_ID";
    private static String RN_PLATFORM = "RN_PLATFORM";

    private static String RN_AD_ID = "RN_AD_ID";
    private static String RN_TRACK_IAB_STATE = "RN_TRACK_IAB_STATE";
    private static String RN_CONTAINS_LOG = "RN_CONTAINS_LOG";

    private static String RN_QQ_APP_ID = "RN_QQ_APP_ID";
    private static String RN_WX_APP_ID = "RN_WX_APP_ID";

    public static String getGameId(Context context) {
        return getIntValue(context, RN_GAME_ID);
    }

    public static String getPlatform(Context context) {
        return getValue(context, RN_PLATFORM);
    }

    /**
     * Prefers an ad ID already stored by AdIdUtil. Otherwise it reads RN_AD_ID from the manifest
     * and returns "0" when that value is empty or still contains the text AD_ID. Any other value
     * is saved, so the next call finds it through AdIdUtil.
     */
    public static String getAdId(Context context) {
        String adId = AdIdUtil.getAdId(context);
        if (TextUtils.isEmpty(adId)) {
            // step1. 先获取metadata中的
            adId = getValue(context, RN_AD_ID);
        } else {
            return adId;
        }
        // step2. 判断
        if (TextUtils.isEmpty(adId) || adId.contains("AD_ID")) {
            adId = "0";
            return adId;
        }

        // step3. 保存adid
        AdIdUtil.saveAdId(context, adId);
        return adId;
    }

    public static String getTrackIabState(Context context) {
        String value = getIntValue(context, RN_TRACK_IAB_STATE);
        if (TextUtils.isEmpty(value)) {
            return "0";
        } else {
            return value;
        }
    }

    /**
     * Returns "0" when the key is absent or not a positive int, which LoginSuccessInfoUtil treats
     * as the signal to skip tracking.
     */
    public static String getContainsLog(Context context) {
        String value = getIntValue(context, RN_CONTAINS_LOG);
        if (TextUtils.isEmpty(value)) {
            return "0";
        } else {
            return value;
        }
    }

    public static String getQQAppId(Context context) {
        return getValue(context, RN_QQ_APP_ID);
    }

    public static String getWXAppId(Context context) {
        return getValue(context, RN_WX_APP_ID);
    }

    public static String getIntValue(Context context, String key) {
        String value = "";
        Bundle metaData = getMetadata(context);
        if (metaData != null) {
            // Bundle.getInt returns 0 for a missing key or a non-int value, so zero and negative
            // numbers also give the empty string; a value of 42 gives "42".
            int gameIdInt = metaData.getInt(key);
            if (gameIdInt > 0) {
                value += gameIdInt;
            }
        }
        return value;
    }

    public static String getStringValue(Context context, String key) {
        String value = "";
        Bundle metaData = getMetadata(context);
        if (metaData != null) {
            value = metaData.getString(key, "");
        }
        return value;
    }

    public static String getValue(Context context, String key) {
        String value = "";
        Bundle metaData = getMetadata(context);
        if (metaData != null) {
            // A string value wins, and the int fallback is tried only when it is empty or absent,
            // so a manifest value 7 stored as an int still yields "7".
            String gameIdString = metaData.getString(key);
            if (TextUtils.isEmpty(gameIdString)) {
                int gameIdInt = metaData.getInt(key);
                if (gameIdInt > 0) {
                    value = "" + gameIdInt;
                }
            } else {
                value = gameIdString;
            }
        }
        return value;
    }

    private static Bundle getMetadata(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Bundle metaData = null;
        try {
            // metaData is null when the manifest declares no meta-data, and a failed lookup also
            // leaves it null; each of the three readers checks for this.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = applicationInfo.metaData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaData;
    }
}
