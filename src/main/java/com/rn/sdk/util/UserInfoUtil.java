/*
 * Persists known users as one JSON object keyed by uid, kept in two copies: a file in app storage
 * and a file on external storage. Each save or delete reads the whole map, changes one entry and
 * rewrites both copies. Reads prefer the app copy and fall back to the external one, then copy
 * whatever was found into the other location. Both copies use the same file name, the MD5 hex of a
 * fixed string, and the external path is built only when storage permission is granted.
 */
package com.rn.sdk.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.rn.sdk.Constants;
import com.rn.sdk.entity.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoUtil {

    // 删除当前用户
    public static boolean deleteUser(Context context, User user) {
        Logger.d("UserInfoUtil deleteUser() called");
        // 解析当前保存的所有用户信息
        Map<String, User> users = parseUsers(context);

        // 如果已经保存了该用户，则删除
        if (users.containsKey(user.getUid())) {
            Logger.d("user info contains current user, so delete");
        } else {
            Logger.d("user info not containes current user");
        }

        // Removal runs whether or not the uid was present, so deleting an unknown user still
        // rewrites both copies unchanged. The check above only chooses a log line.
        users.remove(user.getUid());
        return saveUserInfo(context, users);
    }

    // 保存(更新)当前用户
    public static boolean saveUser(Context context, User user) {
        Logger.d("UserInfoUtil saveUser() called");
        // 解析当前保存的所有用户信息
        Map<String, User> users = parseUsers(context);

        // 如果已经保存了该用户，则更新
        if (users.containsKey(user.getUid())) {
            Logger.d("user info contains current user, so update");
        } else {
            Logger.d("user info not containes current user, so add");
        }

        // The timestamp is refreshed on every save, before the entry replaces any earlier one with
        // the same uid.
        user.setTimestamp();

        users.put(user.getUid(), user);

        return saveUserInfo(context, users);
    }

    // 获取所有用户
    public static List<User> getAllUsers(Context context) {
        List<User> allUsers = new ArrayList<User>();
        Map<String, User> userMap = parseUsers(context);
        for (Entry<String, User> entry : userMap.entrySet()) {
            allUsers.add(entry.getValue());
        }
        // The order comes from User's own compareTo; the map itself is unordered.
        Collections.sort(allUsers);

        return allUsers;
    }

    // 把所有用户信息以uid为键写成JSON并保存
    private static boolean saveUserInfo(Context context, Map<String, User> users) {
        JSONObject finalJSONObj = new JSONObject();
        // An empty or null map writes "{}". Because that text is non-empty, a later read takes it
        // from the app copy and copies it over the external one.
        if (users != null && users.size() > 0) {

            Set<Entry<String, User>> entrySet = users.entrySet();

            try {
                for (Entry<String, User> entry : entrySet) {
                    finalJSONObj.put(entry.getKey(), entry.getValue().toJSON());
                }
            } catch (JSONException e) {
                // On a JSONException the loop stops, and the partial object built so far is still
                // saved below.
                e.printStackTrace();
            }
        }

        return saveUserInfoStr(context, finalJSONObj.toString());
    }

    // 解析所有用户信息
    private static Map<String, User> parseUsers(Context context) {
        Map<String, User> users = new HashMap<String, User>();

        String allUsers = getUserInfoStr(context);
        if (!TextUtils.isEmpty(allUsers)) {
            try {
                // If the stored text is not a JSON object, the exception is printed and an empty
                // map is returned.
                JSONObject userInfos = new JSONObject(allUsers);
                Iterator<String> iterator = userInfos.keys();
                while (iterator.hasNext()) {
                    String userId = iterator.next();
                    // optJSONObject gives null when a value is not a JSON object, and that null is
                    // passed straight to the User constructor.
                    users.put(userId, new User(userInfos.optJSONObject(userId)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return users;
    }

    // 保存用户信息到应用文件和外部存储文件，结果以外部存储文件为准
    private static boolean saveUserInfoStr(Context context, String userInfoStr) {
        // The app-copy result is only logged. The return value reflects the external write alone,
        // so it is false whenever that write fails, even if the app copy succeeded.
        if (writeUserInfoToAppFile(context, userInfoStr)) {
            Logger.d("user info saved(updated) in app file");
        }
        boolean result = writeUserInfoToESFile(context, userInfoStr);
        if (result) {
            Logger.d("user info saved(updated) in es file");
        }

        return result;
    }

    // 从文件获取用户信息
    private static String getUserInfoStr(Context context) {
        // Reading also repairs the copies: an app copy is pushed to external storage, and an
        // external copy found while the app copy is empty is written back to app storage.
        String userInfoStr = readUserInfoFromAppFile(context);
        if (!TextUtils.isEmpty(userInfoStr)) {
            Logger.d("get user info from app file");
            writeUserInfoToESFile(context, userInfoStr);
        } else {
            Logger.d("not get user info from app file");
            userInfoStr = readUserInfoFromESFile(context);
            if (!TextUtils.isEmpty(userInfoStr)) {
                Logger.d("get user info from es file");
                writeUserInfoToAppFile(context, userInfoStr);
            } else {
                Logger.d("not get user info from es file");
            }
        }

        return userInfoStr;
    }

    private static String readUserInfoFromAppFile(Context context) {
        return AppFileUtil.readContent(context, getUserInfoFileName());
    }

    private static String readUserInfoFromESFile(Context context) {
        return ESFileUtil.readContent(context, getUserInfoSavedFilePathInES(context));
    }

    private static boolean writeUserInfoToAppFile(Context context, String userInfoStr) {
        return AppFileUtil.writeContent(context, getUserInfoFileName(), userInfoStr);
    }

    private static boolean writeUserInfoToESFile(Context context, String userInfoStr) {
        return ESFileUtil.writeContent(context, getUserInfoSavedFilePathInES(context), userInfoStr);
    }

    private static String getUserInfoFileName() {
        // Both copies share this hashed name, so the external path ends in the same file name as
        // the app file.
        return MessageDigestUtil.MD5_DIGEST_HEX("rn_user_info");
    }

    // 获取外部存储中的用户信息文件路径，无权限时为空
    private static String getUserInfoSavedFilePathInES(Context context) {
        String userInfoSavedFilePathInES = "";

        // Without both read and write storage permission the path stays empty and is still passed
        // to ESFileUtil.
        if (PermissionUtil.isExternalStorageGranted(context)) {
            // The path is external root / RN_ES_BASE_PATH / package name / hashed name, so each
            // app using the SDK gets its own directory.
            userInfoSavedFilePathInES = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append(Constants.RN_ES_BASE_PATH).append(File.separator).append(context.getPackageName()).append(File.separator).append(getUserInfoFileName()).toString();
        }

        return userInfoSavedFilePathInES;
    }
}
