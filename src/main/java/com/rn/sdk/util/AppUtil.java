/*
 * Queries the package manager and activity manager about the running app: its icon, label,
 * signing-certificate hash and the name of a process by pid. Each lookup stands alone. The
 * package-manager lookups catch any exception and fall back to null, "" or, for the key hash, the
 * exception message.
 */
package com.rn.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.util.List;

public class AppUtil {
    public static Drawable getAppIcon(Context context) {
        // Stays null if the package lookup or icon load throws.
        Drawable icon = null;

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            icon = appInfo.loadIcon(packageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return icon;
    }

    public static String getAppName(Context context) {
        String appName = "";

        try
        {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return appName;
    }

    public static String getKeyHashes(Context context)
    {
        String keyHash = "";
        String packageName = context.getPackageName();
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Each signature's hash overwrites the previous one, so with several signatures only
            // the last is returned. Each hash is a SHA digest of the certificate bytes,
            // Base64-encoded with DEFAULT flags, which append a trailing newline.
            for (Signature signature : info.signatures)
            {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.e("getKeyHashes()", "the keystore keyhash => " + keyHash);
            }
        } catch (Exception exception) {
            // On failure the exception's message is returned in place of a hash.
            keyHash = exception.getLocalizedMessage();
            exception.printStackTrace();
        }

        return keyHash;
    }

    public static String getCurrentProcessName(Context context) {
        return getProcessNameById(context, android.os.Process.myPid());
    }

    /**
     * Scans the processes reported by ActivityManager for a matching pid. Returns null when the
     * service or the list is unavailable or no entry matches.
     */
    public static String getProcessNameById(Context context, int pid) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return null;
        }

        List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
        if (processInfoList == null) {
            return null;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : processInfoList) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }

        return null;
    }
}
