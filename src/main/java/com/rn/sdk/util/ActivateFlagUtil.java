/*
 * Keeps a fixed activation marker in two places, a file in the app's private files directory and a
 * mirror file under external storage, and reports whether the marker is present. saveFlag writes
 * both copies. isActivated reads through getFlag, which prefers the private copy and, when only
 * one copy is found, rewrites the other so both stay in step. Both locations use the same
 * MD5-derived file name. The external copy is used only when the storage permission check passes;
 * otherwise its path is empty and ESFileUtil skips the operation.
 */
package com.rn.sdk.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.rn.sdk.Constants;

import java.io.File;

public class ActivateFlagUtil {
    public static boolean isActivated(Context context) {
        // The flag counts as set only when the stored text equals the marker exactly, so an empty
        // read, such as both files missing, gives false.
        return "RN_ACTIVATE_FLAG".equals(getFlag(context));
    }

    public static void saveFlag(Context context) {
        Logger.d("ActivateFlagUtil saveFlag() called");
        boolean isOk;

        // Each write is attempted on its own, so a failed private write does not stop the external
        // one; a failure only shows as a missing log line.
        isOk = writeFlagToAppFile(context);
        if (isOk) {
            Logger.d("activate flag saved in app file");
        }

        isOk = writeFlagToESFile(context);
        if (isOk) {
            Logger.d("activate flag saved in es file");
        }
    }

    private static String getFlag(Context context) {
        Logger.d("ActivateFlagUtil getFlag() called");

        String flag;

        // The private copy wins when both exist, and a successful read writes the external copy
        // again as a side effect.
        flag = readFlagFromAppFile(context);
        if (!TextUtils.isEmpty(flag)) {
            Logger.d("get flag from app file");

            //sync to disk
            writeFlagToESFile(context);
        } else {
            Logger.d("not get flag from app file");

            flag = readFlagFromESFile(context);
            if (!TextUtils.isEmpty(flag)) {
                Logger.d("get user from es file");
                //sync to app file
                writeFlagToAppFile(context);
            } else {
                Logger.d("not get flag from es file");
            }
        }

        return flag;
    }

    private static String readFlagFromAppFile(Context context) {
        return AppFileUtil.readContent(context, getFlagFileName());
    }

    private static String readFlagFromESFile(Context context) {
        return ESFileUtil.readContent(context, getFlagSavedFilePathInES(context));
    }

    private static boolean writeFlagToAppFile(Context context) {
        return AppFileUtil.writeContent(context, getFlagFileName(), "RN_ACTIVATE_FLAG");
    }

    private static boolean writeFlagToESFile(Context context) {
        return ESFileUtil.writeContent(context, getFlagSavedFilePathInES(context), "RN_ACTIVATE_FLAG");
    }

    private static String getFlagFileName() {
        return MessageDigestUtil.MD5_DIGEST_HEX("rn_activate_flag");
    }

    private static String getFlagSavedFilePathInES(Context context) {
        // An empty string rather than null is returned without permission, so ESFileUtil reads
        // give "" and writes give false.
        String filePath = "";
        if (PermissionUtil.isExternalStorageGranted(context)) {
            filePath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
                    .append(File.separator)
                    .append(Constants.RN_ES_BASE_PATH)
                    .append(File.separator)
                    .append(context.getPackageName())
                    .append(File.separator)
                    .append(getFlagFileName())
                    .toString();
        }

        return filePath;
    }
}
