/*
 * Forwards info, debug and error messages to the Android log under one tag, and only while the
 * public DEBUG_ON switch is true.
 */
package com.rn.sdk.util;

import android.util.Log;

public class Logger {
    public static boolean DEBUG_ON = false;
    private static String TAG = "rn_sdk";

    public static void i(String msg) {
        if (DEBUG_ON) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (DEBUG_ON) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (DEBUG_ON) {
            Log.e(TAG, msg);
        }
    }
}
