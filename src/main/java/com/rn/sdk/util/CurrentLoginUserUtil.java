/*
 * Keeps the logged-in user as a JSON string in a private app file and a copy on external storage,
 * and rebuilds a User from it on demand. saveUser serializes through User.toJSONStr and writes
 * both copies. getUser reads the private copy first, falls back to the external one, and rewrites
 * whichever copy is missing. removeUser deletes both. Without storage permission the external path
 * is empty, so only the private copy is used.
 */
package com.rn.sdk.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.rn.sdk.Constants;
import com.rn.sdk.entity.User;

import java.io.File;

/**
 * Operate the current login user info
 */
public class CurrentLoginUserUtil {
    public static String getName(Context context) {
        // Builds a new User each call, so every call reads the files again.
        return getUser(context).getName();
    }

    public static void saveUser(Context context, User user) {
        Logger.d("CurrentLoginUserUtil.saveUser(...) called");

        // A null user is ignored and leaves any saved user in place; removeUser is the way to
        // clear it.
        if (user != null) {
            saveUserStr(context, user.toJSONStr());
        }
    }

    public static User getUser(Context context) {
        Logger.d("CurrentLoginUserUtil.getUser(...) called");

        // A User is built even when nothing is stored, from the empty string read back.
        return new User(getUserStr(context));
    }

    public static void removeUser(Context context) {
        Logger.e("CurrentLoginUserUtil.removeUser(...) is called");

        AppFileUtil.deleteContent(context, getUserFileName());
        ESFileUtil.deleteContent(context, getUserSavedFilePathInES(context));
    }

    /**
     * The private file is written before the external one, and both writes are attempted whatever
     * the other's result.
     */
    private static void saveUserStr(Context context, String user) {
        //write this user info to file in app file at first
        writeUserToAppFile(context, user);

        //write this user info to a file in es at second
        writeUserToESFile(context, user);
    }

    private static String getUserStr(Context context) {
        String user;

        // When the private copy exists it is written to external storage again, so reading the
        // user can write to disk.
        user = readUserFromAppFile(context);
        if (!TextUtils.isEmpty(user)) {
            //get the saved user info in the app file

            //sync to disk
            writeUserToESFile(context, user);
        } else {
            user = readUserFromESFile(context);
            if (!TextUtils.isEmpty(user)) {
                //get the saved user info from the file in es

                //sync to app file
                writeUserToAppFile(context, user);
            }
        }

        Logger.d("locally saved user info => " + user);

        return user;
    }

    private static String readUserFromAppFile(Context context) {
        return AppFileUtil.readContent(context, getUserFileName());
    }

    private static String readUserFromESFile(Context context) {
        return ESFileUtil.readContent(context, getUserSavedFilePathInES(context));
    }

    private static boolean writeUserToAppFile(Context context, String user) {
        return AppFileUtil.writeContent(context, getUserFileName(), user);
    }

    private static boolean writeUserToESFile(Context context, String user) {
        return ESFileUtil.writeContent(context, getUserSavedFilePathInES(context), user);
    }

    private static String getUserFileName() {
        return MessageDigestUtil.MD5_DIGEST_HEX("rn_current_user");
    }

    /**
     * The path is external root / RN_ES_BASE_PATH / package name / MD5 of "rn_current_user", or ""
     * without storage permission.
     */
    private static String getUserSavedFilePathInES(Context context) {
        String filePath = "";
        if (PermissionUtil.isExternalStorageGranted(context)) {
            filePath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
                    .append(File.separator)
                    .append(Constants.RN_ES_BASE_PATH)
                    .append(File.separator)
                    .append(context.getPackageName())
                    .append(File.separator)
                    .append(getUserFileName())
                    .toString();
        }

        return filePath;
    }
}
