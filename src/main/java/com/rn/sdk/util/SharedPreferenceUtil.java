/*
 * Wraps one private preferences file, rn_sdk_sp, with typed get and put helpers plus named
 * accessors for a few fixed SDK keys. Each read opens the same file and returns a fixed default
 * when the key is absent. Each write opens an editor, sets or removes one key and commits it
 * before returning. The named accessors only attach key strings to the string helpers, so they
 * share the same store and the empty-string default.
 */
package com.rn.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Set;

public class SharedPreferenceUtil {

    private static final String NAME = "rn_sdk_sp";

    public static int getInt(Context context, String param) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Integer.MIN_VALUE marks a missing key, so a stored MIN_VALUE cannot be told apart from
        // absence.
        int value = sp.getInt(param, Integer.MIN_VALUE);

        return value;
    }

    public static void putInt(Context context, String param, int value) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(param, value);
        // commit writes synchronously on the calling thread, and its success result is not passed
        // back to the caller.
        editor.commit();
    }

    public static long getLong(Context context, String param) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Long.MIN_VALUE is the default for a missing key, as in getInt, and both long helpers log
        // the key and value at debug level.
        long value = sp.getLong(param, Long.MIN_VALUE);

        Logger.d("SharedPreferenceUtil.getLong(...) called, [ key = " + param + ", value = " + value + " ]");

        return value;
    }

    public static void putLong(Context context, String param, long value) {
        Logger.d("SharedPreferenceUtil.putLong(...) called, [ key = " + param + ", value = " + value + " ]");

        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putLong(param, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String param) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // A missing key reads as false, the same as a stored false.
        boolean value = sp.getBoolean(param, false);
        return value;
    }

    public static void putBoolean(Context context, String param, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(param, value);
        editor.commit();
    }

    public static String getString(Context context, String param) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // A missing key reads as an empty string, so getWxAppId and the user-center getters return
        // "" until a value is saved.
        String value = sp.getString(param, "");
        return value;
    }

    public static void putString(Context context, String param, String value) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(param, value);
        editor.commit();
    }

    public static Set<String> getStringSet(Context context, String param) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Returns null when the key is absent. SharedPreferences documents that the returned set
        // must not be modified.
        Set<String> value = sp.getStringSet(param, null);
        return value;
    }

    public static void putStringSet(Context context, String param, Set<String> value) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putStringSet(param, value);
        editor.commit();
    }

    public static void remove(Context context, String param) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // Removing a key that is not present is harmless, and commit still runs.
        editor.remove(param);
        editor.commit();
    }

    // 保存微信支付的微信APP ID
    public static String getWxAppId(Context context) {
        return getString(context, "rnpaywxappid");
    }

    public static void saveWxAppId(Context context, String wxAppId) {
        putString(context, "rnpaywxappid", wxAppId);
    }

    // 保存uc_uid
    public static String getUserCenterUid(Context context) {
        return getString(context, "uc_uid");
    }

    public static void saveUserCenterUid(Context context, String uc_uid) {
        putString(context, "uc_uid", uc_uid);
    }

    // 保存uc_roleid
    public static String getUserCenterRoleId(Context context) {
        return getString(context, "uc_roleid");
    }

    public static void saveUserCenterRoleId(Context context, String uc_roleid) {
        putString(context, "uc_roleid", uc_roleid);
    }

    // 保存uc_serverid
    public static String getUserCenterServerId(Context context) {
        return getString(context, "uc_serverid");
    }

    public static void saveUserCenterServerId(Context context, String uc_serverid) {
        putString(context, "uc_serverid", uc_serverid);
    }
}
