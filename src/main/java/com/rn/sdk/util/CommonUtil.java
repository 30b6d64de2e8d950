/*
 * Gives all callers in the process one shared one-second throttle through a static timestamp.
 */
package com.rn.sdk.util;

/**
 * 保证某段时间内一定不重复执行某些操作
 */
public class CommonUtil {
    private static long ts = 0L; //timestamp

    public static boolean canDoing() {
        long now = System.currentTimeMillis();
        // Calls at 5000 and 5800 ms give true then false; at 6001 ms true again.
        if(now - ts > 1000) {
            ts = now;
            return true;
        }
        return false;
    }
}
