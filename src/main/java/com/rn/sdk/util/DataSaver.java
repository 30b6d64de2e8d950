/*
 * A general form of the two-location storage. Each instance holds a base name, which is hashed
 * with MD5 into the file name used in the private files directory and under external root /
 * RN_ES_BASE_PATH / package name. get prefers the private copy and copies any value it finds to
 * the other location; save writes both. Instances come only from the static factory. Its guest-id
 * instance uses the same base name as GuestIdUtil and so works on the same files.
 */
package com.rn.sdk.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.rn.sdk.Constants;

import java.io.File;

/**
 * 存储数据
 */
public class DataSaver {

    /**
     * The unhashed base name; getFileName hashes it on each access.
     */
    private String data_file_name;

    /**
     * 静态工厂方法
     * 为了存储guest id
     */
    public static DataSaver GuestIdDataSaver() {
        return new DataSaver("rn_guest_id");
    }

    private DataSaver(String filename) {
        this.data_file_name = filename;
    }

    /**
     * Returns "" rather than generating a value when neither copy exists.
     */
    public String get(Context context) {
        String data = readFromAppFile(context);
        if (!TextUtils.isEmpty(data)) {
            //存在, 写入到ES, 同步
            writeToESFile(context, data);
        } else {
            //不存在, 从ES文件获取保存的数据
            data = readFromESFile(context);
            if (!TextUtils.isEmpty(data)) {
                //存在, 写入到内部存储中, 同步
                writeToAppFile(context, data);
            }
        }

        return data;
    }

    /**
     * Empty data is refused by both writers, so saving "" leaves the old copies untouched.
     */
    public void save(Context context, String data) {
        boolean isOk;

        isOk = writeToAppFile(context, data);
        if (isOk) {
            Logger.d("data saved in app file");
        }

        isOk = writeToESFile(context, data);
        if (isOk) {
            Logger.d("data saved in es file");
        }
    }

    private String readFromAppFile(Context context) {
        return AppFileUtil.readContent(context, getFileName());
    }

    private String readFromESFile(Context context) {
        return ESFileUtil.readContent(context, getFilePath(context));
    }

    private boolean writeToAppFile(Context context, String data) {
        return AppFileUtil.writeContent(context, getFileName(), data);
    }

    private boolean writeToESFile(Context context, String data) {
        return ESFileUtil.writeContent(context, getFilePath(context), data);
    }

    private String getFileName() {
        return MessageDigestUtil.MD5_DIGEST_HEX(data_file_name);
    }

    private String getFilePath(Context context) {
        String filepath = "";
        // The external path is gated by PermissionUtil.isAccessExternalStoragePermissionGranted, a
        // different check from the one the static id helpers call.
        if (PermissionUtil.isAccessExternalStoragePermissionGranted(context)) {
            filepath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
                    .append(File.separator)
                    .append(Constants.RN_ES_BASE_PATH)
                    .append(File.separator)
                    .append(context.getPackageName())
                    .append(File.separator)
                    .append(getFileName())
                    .toString();
        }

        return filepath;
    }

}
