/*
 * Produces a device identifier: the system ANDROID_ID when available, otherwise a UUID kept in a
 * private app file with a copy on external storage. getDeviceIdFromFile reads the private copy,
 * then the external one, and syncs whichever it finds to the other place. Only when both are empty
 * does it generate a new UUID and save it to both. Once saved, the same UUID comes back on later
 * calls while at least one copy survives.
 */
package com.rn.sdk.util;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.rn.sdk.Constants;

import java.io.File;

public class DeviceIdUtil {
    /**
     * 获取用于标识设备的id信息
     */
    public static String getDeviceId(Context context) {

        // The file-backed id is consulted only when ANDROID_ID is null or empty; otherwise the
        // files are neither read nor written here.
        String deviceId = getAndroidId(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getDeviceIdFromFile(context);
        }

        return deviceId;
    }

    public static void saveDeviceIdToFile(Context context, String deviceId) {
        Logger.d("DeviceIdUtil saveDeviceId() called");
        boolean isOk;

        // Both writes are attempted independently, and an empty deviceId is refused by each.
        isOk = writeDeviceIdToAppFile(context, deviceId);
        if (isOk) {
            Logger.d("device id saved in app file");
        }

        isOk = writeDeviceIdToESFile(context, deviceId);
        if (isOk) {
            Logger.d("device id saved in es file");
        }
    }

    public static String getDeviceIdFromFile(Context context) {
        Logger.d("DeviceIdUtil getDeviceId() called");
        String deviceId;

        deviceId = readDeviceIdFromAppFile(context);
        if (!TextUtils.isEmpty(deviceId)) {
            Logger.d("get device id from app file");

            //sync to disk
            writeDeviceIdToESFile(context, deviceId);
        } else {
            Logger.d("not get device id from app file");

            deviceId = readDeviceIdFromESFile(context);
            if (!TextUtils.isEmpty(deviceId)) {
                Logger.d("get device id from es file");
                //sync to app file
                writeDeviceIdToAppFile(context, deviceId);
            } else {
                // This is the only place an id is generated. If both saves fail, for example
                // without storage, each call produces a different UUID.
                Logger.d("not get device id from es file, so generate uuid and save");
                deviceId = UUIDUtil.generateUUID();
                saveDeviceIdToFile(context, deviceId);
            }
        }

        return deviceId;
    }

    private static String readDeviceIdFromAppFile(Context context) {
        return AppFileUtil.readContent(context, getDeviceIdFileName());
    }

    private static String readDeviceIdFromESFile(Context context) {
        return ESFileUtil.readContent(context, getDeviceIdSavedFilePathInES(context));
    }

    private static boolean writeDeviceIdToAppFile(Context context, String deviceId) {
        return AppFileUtil.writeContent(context, getDeviceIdFileName(), deviceId);
    }

    private static boolean writeDeviceIdToESFile(Context context, String deviceId) {
        return ESFileUtil.writeContent(context, getDeviceIdSavedFilePathInES(context), deviceId);
    }

    /**
     * Any exception from the settings lookup gives "". A null from Settings is passed through, and
     * getDeviceId treats both as missing.
     */
    public static String getAndroidId(Context context) {
        String id;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            id = "";
        }
        return id;
    }

    private static String getDeviceIdFileName() {
        return MessageDigestUtil.MD5_DIGEST_HEX("rn_device_id");
    }

    /**
     * The path is external root / RN_ES_BASE_PATH / package name / MD5 of "rn_device_id", or ""
     * without storage permission.
     */
    private static String getDeviceIdSavedFilePathInES(Context context) {
        String filePath = "";
        if (PermissionUtil.isExternalStorageGranted(context)) {
            filePath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
                    .append(File.separator)
                    .append(Constants.RN_ES_BASE_PATH)
                    .append(File.separator)
                    .append(context.getPackageName())
                    .append(File.separator)
                    .append(getDeviceIdFileName())
                    .toString();
        }

        return filePath;
    }
}
