/*
 * Resolves a name inside the app's private files directory and hands the File to IoUtil for write,
 * read and delete. A null context or empty name, and for writes empty content, returns false or ""
 * without touching the disk.
 */
package com.rn.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class AppFileUtil {
    public static boolean writeContent(Context context, String fileName, String content) {
        boolean result;

        // Empty content counts as invalid input, so this write can never blank an existing file.
        if (context != null && !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(content)) {
            File file = new File(context.getFilesDir(), fileName);
            result = IoUtil.write(file, content);
        } else {
            result = false;
        }

        return result;
    }

    public static String readContent(Context context, String fileName) {
        String result;

        // Bad arguments give "" rather than null, which the callers test with TextUtils.isEmpty.
        if (context != null && !TextUtils.isEmpty(fileName)) {
            File file = new File(context.getFilesDir(), fileName);
            result = IoUtil.read(file);
        } else {
            result = "";
        }

        return result;
    }

    public static boolean deleteContent(Context context, String fileName) {
        boolean result;

        if (context != null && !TextUtils.isEmpty(fileName)) {
            File file = new File(context.getFilesDir(), fileName);
            result = IoUtil.delete(file);
        } else {
            result = false;
        }

        return result;
    }
}
