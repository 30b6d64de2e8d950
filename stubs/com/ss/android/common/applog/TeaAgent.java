// Stand-in for the Toutiao ad SDK (not served): keeps what it is handed so a run can see it.
package com.ss.android.common.applog;

import android.content.Context;

public class TeaAgent {
    public static TeaConfig config;
    public static boolean debug;
    public static Context resumed;
    public static Context paused;
    public static String userUniqueID;

    public static void init(TeaConfig teaConfig) {
        config = teaConfig;
        System.out.println("[ad sdk] init app=" + teaConfig.appName + " channel=" + teaConfig.channel + " aid=" + teaConfig.aid);
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void onResume(Context context) {
        resumed = context;
    }

    public static void onPause(Context context) {
        paused = context;
    }

    public static void setUserUniqueID(String id) {
        userUniqueID = id;
    }
}
