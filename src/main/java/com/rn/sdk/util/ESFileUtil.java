/*
 * Counterpart of the private-file wrappers for absolute paths, used with the external-storage
 * paths the id helpers build. An empty path, which those helpers produce without storage
 * permission, makes read return "" and write and delete return false, without touching the disk.
 */
package com.rn.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class ESFileUtil {
    public static boolean writeContent(Context context, String filePath, String content) {
        boolean result;

        // The context is only null-checked; the path is used as given.
        if (context != null && !TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(content)) {
            File file = new File(filePath);
            result = IoUtil.write(file, content);
        } else {
            result = false;
        }

        return result;
    }

    public static String readContent(Context context, String filePath) {
        String result;

        if (context != null && !TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            result = IoUtil.read(file);
        } else {
            result = "";
        }

        return result;
    }

    public static boolean deleteContent(Context context, String filePath) {
        boolean result;

        if (context != null && !TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            result = IoUtil.delete(file);
        } else {
            result = false;
        }

        return result;
    }
}
