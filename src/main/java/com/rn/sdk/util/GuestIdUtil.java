/*
 * Supplies a lasting guest identifier, creating a UUID the first time and keeping it in a private
 * app file with a copy on external storage. Reading prefers the private copy, falls back to the
 * external one, and syncs whichever it finds to the other location. It generates and saves a new
 * UUID only when both are empty. The file name is the MD5 of the same base name
 * DataSaver.GuestIdDataSaver uses, so the two share these files.
 */
package com.rn.sdk.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.rn.sdk.Constants;

import java.io.File;

public class GuestIdUtil {

    /**
     * Reading can write: a missing copy is restored, and a first call creates and saves a new id.
     */
    public static String getGuestId(Context context) {
        return getGuestIdFromFile(context);
    }

    public static void saveGuestIdToFile(Context context, String guestId) {
        Logger.d("GuestIdUtil.saveGuestIdToFile() called");
        boolean isOk;

        // The private and external writes are attempted independently; an empty guestId is refused
        // by both.
        isOk = writeGuestIdToAppFile(context, guestId);
        if (isOk) {
            Logger.d("guest id saved in app file");
        }

        isOk = writeGuestIdToESFile(context, guestId);
        if (isOk) {
            Logger.d("guest id saved in es file");
        }
    }

    private static String getGuestIdFromFile(Context context) {
        Logger.d("GuestIdUtil getGuestIdFromFile() called");
        String guestId;

        guestId = readGuestIdFromAppFile(context);
        if (!TextUtils.isEmpty(guestId)) {
            Logger.d("get guest id from app file");

            //sync to disk
            writeGuestIdToESFile(context, guestId);
        } else {
            Logger.d("no guest id saved in the app file");

            guestId = readGuestIdFromESFile(context);
            if (!TextUtils.isEmpty(guestId)) {
                Logger.d("get guest id from es file");
                //sync to app file
                writeGuestIdToAppFile(context, guestId);
            } else {
                Logger.d("no guest id saved in the es file");
                Logger.d("generate the new guest id(uuid) and save it");

                // If both saves fail, a new UUID is produced on every call.
                guestId = UUIDUtil.generateUUID();
                saveGuestIdToFile(context, guestId);
            }
        }

        return guestId;
    }

    private static String readGuestIdFromAppFile(Context context) {
        return AppFileUtil.readContent(context, getGuestIdFileName());
    }

    private static String readGuestIdFromESFile(Context context) {
        return ESFileUtil.readContent(context, getGuestIdSavedFilePathInES(context));
    }

    private static boolean writeGuestIdToAppFile(Context context, String guestId) {
        return AppFileUtil.writeContent(context, getGuestIdFileName(), guestId);
    }

    private static boolean writeGuestIdToESFile(Context context, String guestId) {
        return ESFileUtil.writeContent(context, getGuestIdSavedFilePathInES(context), guestId);
    }

    private static String getGuestIdFileName() {
        return MessageDigestUtil.MD5_DIGEST_HEX("rn_guest_id");
    }

    /**
     * The path is external root / RN_ES_BASE_PATH / package name / MD5 of "rn_guest_id", or ""
     * without storage permission.
     */
    private static String getGuestIdSavedFilePathInES(Context context) {
        String filePath = "";
        if (PermissionUtil.isExternalStorageGranted(context)) {
            filePath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
                    .append(File.separator)
                    .append(Constants.RN_ES_BASE_PATH)
                    .append(File.separator)
                    .append(context.getPackageName())
                    .append(File.separator)
                    .append(getGuestIdFileName())
                    .toString();
        }

        return filePath;
    }

}
