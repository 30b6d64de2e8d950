/*
 * Appends timestamped lines to a per-session log file on external storage. init must run before
 * write: it clears or creates the log directory and stores the new file path in the static
 * logFilename. Until then, or when storage permission is missing, write does nothing because the
 * path stays empty.
 */
package com.rn.sdk.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.rn.sdk.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {
    private static String logFilename;

    public static void init(Context ctx) {
        // Resetting the path first keeps later writes silent if this init finds no usable
        // directory.
        logFilename = "";
        String logSavedDirectoryInES = getLogSavedDirectoryInES(ctx);
        if (!TextUtils.isEmpty(logSavedDirectoryInES)) {
            initLogFile(logSavedDirectoryInES);
        }
    }

    private static void initLogFile(String logSavedDirectoryInES) {
        File directory = new File(logSavedDirectoryInES);
        if (directory.exists()) {
            // Every earlier log is removed, so only the file for this session remains.
            File[] files = directory.listFiles();
            for (File file : files) {
                file.delete();
            }
        } else {
            directory.mkdirs();
        }
        // The yyyyMMddHHmmssSSS pattern appends 17 digits, giving each init its own
        // millisecond-stamped file name.
        logFilename = logSavedDirectoryInES + File.separator + "rnlog_" + getCurrentTime();
    }

    private static String getCurrentTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
        return dateFormat.format(new Date());
    }

    private static String getLogSavedDirectoryInES(Context ctx) {
        if (PermissionUtil.isExternalStorageGranted(ctx)) {
            StringBuilder sb = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator);
            // The path is the external storage root, then Constants.RN_ES_BASE_PATH, then the
            // package name, then rnlog, joined by the platform separator.
            return sb.append(Constants.RN_ES_BASE_PATH).append(File.separator).append(ctx.getPackageName()).append(File.separator).append("rnlog")
                    .toString();
        } else {
            return "";
        }
    }

    public static void write(String log) {
        if (!TextUtils.isEmpty(logFilename)) {
            writeToLogFile(log);
        }
    }

    private static boolean writeToLogFile(String log) {
        String logWithTime = getCurrentTime() + " : " + log;
        File toLogFile = new File(logFilename);
        PrintStream logPrinter = null;
        FileOutputStream fos = null;
        try {
            if (!toLogFile.exists()) {
                toLogFile.getParentFile().mkdirs();
                toLogFile.createNewFile();
            }
            // Append mode makes each call add one line after the earlier ones instead of replacing
            // the file.
            fos = new FileOutputStream(toLogFile, true);

            logPrinter = new PrintStream(fos);
            logPrinter.println(logWithTime);
            logPrinter.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtil.closeStream(fos);
            IoUtil.closeStream(logPrinter);
        }
    }
}
