/*
 * Answers whether the app holds a runtime permission, and every public check goes through
 * isPermissionGranted. External storage counts as granted only when both the read and the write
 * permission pass. isGranted and isExternalStorageGranted are plain aliases of the checks they
 * call.
 */
package com.rn.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

public class PermissionUtil {

    // 检查某个单个权限
    public static boolean isGranted(Context context, String permission) {
        return isPermissionGranted(context, permission);
    }

    // 检查外部存储权限
    public static boolean isAccessExternalStoragePermissionGranted(Context context) {
        return isPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE) && isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // 检查外部存储权限
    public static boolean isExternalStorageGranted(Context context) {
        return isAccessExternalStoragePermissionGranted(context);
    }

    // 读取手机状态权限
    public static boolean isReadPhoneStateGranted(Context context) {
        return isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE);
    }

    // 检查单个权限
    public static boolean isPermissionGranted(Context context, String permission) {
        // A null context, or a null or empty permission name, returns false instead of throwing.
        if (context == null || permission == null || "".equals(permission)) {
            return false;
        }
        // On systems below Android 6.0 permissions are granted at install time, so that case skips
        // both checks and returns true.
        int systemVersion = android.os.Build.VERSION.SDK_INT;
        // 获取应该程序的目标SDK
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        // 系统是安卓 6.0或以上&&应该程序的目标SDK也是安卓 6.0或以上方式检查权限
        if (systemVersion >= Build.VERSION_CODES.M) {
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                // Apps targeting below 6.0 on a newer system use PermissionChecker, which also
                // reports an app-op denial as not granted.
                return PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            }
        }
        // 系统是 6.0之前的版本直接返回 true
        return true;
    }
}
