/*
 * Stores an ad id string in a private app file and in a mirror file on external storage, and reads
 * it back. getAdId tries the private file first and falls back to the external one. Whichever
 * value it finds is copied to the other location, so a later read can succeed from either. Nothing
 * is generated when both copies are empty; the empty result goes back to the caller.
 */
package com.rn.sdk.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.rn.sdk.Constants;

import java.io.File;

public class AdIdUtil {
    /**
     * Null or empty adId is refused by both writers, so it never clears a previously saved value.
     */
    public static void saveAdId(Context context, String adId) {
        Logger.d("AdIdUtil saveAdId() called, adId = " + adId);
        boolean isOk;

        isOk = writeAdIdToAppFile(context, adId);
        if (isOk) {
            Logger.d("ad id saved in app file");
        }

        isOk = writeAdIdToESFile(context, adId);
        if (isOk) {
            Logger.d("ad id saved in es file");
        }
    }

    public static String getAdId(Context context) {
        Logger.d("AdIdUtil getAdId() called");
        String adId;

        adId = readAdIdFromAppFile(context);
        // If the private files are cleared but the external file remains, this branch misses and
        // the next one restores the private copy from the external value.
        if (!TextUtils.isEmpty(adId)) {
            Logger.d("get ad id from app file");

            //sync to disk
            writeAdIdToESFile(context, adId);
        } else {
            Logger.d("not get ad id from app file");

            adId = readAdIdFromESFile(context);
            if (!TextUtils.isEmpty(adId)) {
                Logger.d("get ad id from es file");
                //sync to app file
                writeAdIdToAppFile(context, adId);
            } else {
                Logger.d("not get ad id from es file");
            }
        }

        return adId;
    }

    private static String readAdIdFromAppFile(Context context) {
        return AppFileUtil.readContent(context, getAdIdFileName());
    }

    private static String readAdIdFromESFile(Context context) {
        return ESFileUtil.readContent(context, getAdIdSavedFilePathInES(context));
    }

    private static boolean writeAdIdToAppFile(Context context, String adId) {
        return AppFileUtil.writeContent(context, getAdIdFileName(), adId);
    }

    private static boolean writeAdIdToESFile(Context context, String adId) {
        return ESFileUtil.writeContent(context, getAdIdSavedFilePathInES(context), adId);
    }

    private static String getAdIdFileName() {
        return MessageDigestUtil.MD5_DIGEST_HEX("rn_ad_id");
    }

    /**
     * The path is external root / RN_ES_BASE_PATH / package name / MD5 of "rn_ad_id", or "" when
     * the storage permission check fails.
     */
    private static String getAdIdSavedFilePathInES(Context context) {
        String filePath = "";
        if (PermissionUtil.isExternalStorageGranted(context)) {
            filePath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
                    .append(File.separator)
                    .append(Constants.RN_ES_BASE_PATH)
                    .append(File.separator)
                    .append(context.getPackageName())
                    .append(File.separator)
                    .append(getAdIdFileName())
                    .toString();
        }

        return filePath;
    }
}
