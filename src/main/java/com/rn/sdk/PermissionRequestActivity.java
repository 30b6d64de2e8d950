/*
 * Requests Android runtime permissions through a helper Activity and reports the outcome through a
 * static ResultCallback. launchActivity resets the shared static sets, stores the callback and
 * splits the permissions into already granted and still needed. If nothing is needed it answers at
 * once; otherwise it starts this activity with extras tagged v1 for a batch or v2 for one
 * permission with an optional rationale. onCreate reads the tag and asks the system, sometimes
 * after a WarningDialog, and onRequestPermissionsResult adds granted names to the shared set,
 * calls back and finishes. Because the callback and sets are static, a second launch before the
 * first finishes replaces the first caller's callback and sets.
 */
package com.rn.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.rn.sdk.dialog.WarningDialog;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.PermissionUtil;

import java.util.HashSet;
import java.util.Iterator;

public class PermissionRequestActivity
        extends Activity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * onRequestPermissionsResult ignores results that carry any other request code.
     */
    private static final int PERMISSION_REQUEST_CODE = 1001;

    /**
     * Static so that code with no instance can hand the callback to the activity the system
     * creates; only the latest launch's callback is kept.
     */
    private static ResultCallback mCallback;

    /**
     * launchActivity seeds the granted set with permissions already held, and the result handler
     * adds newly granted ones, so the callback receives both.
     */
    private static HashSet<String> mGrantedPermissions;
    private static HashSet<String> mRequestPermissions;

    public PermissionRequestActivity() {
    }

    /**
     * Empties the old sets before dropping them, which also empties any set an earlier callback
     * still holds. Afterwards both fields are non-null and empty.
     */
    private static void clear() {
        if (mGrantedPermissions != null) {
            mGrantedPermissions.clear();
            mGrantedPermissions = null;
        }
        if (mRequestPermissions != null) {
            mRequestPermissions.clear();
            mRequestPermissions = null;
        }
        mGrantedPermissions = new HashSet<>();
        mRequestPermissions = new HashSet<>();
    }

    public static void launchActivity(Context context, HashSet<String> permissions, ResultCallback callback) {
        // A null context or a null or empty set returns silently and never calls the callback.
        if (context == null || permissions == null || permissions.size() <= 0) return;
        clear();
        mCallback = callback;
        Iterator<String> iterator = permissions.iterator();
        while (iterator.hasNext()) {
            String permission = iterator.next();
            if (PermissionUtil.isPermissionGranted(context, permission)) {
                mGrantedPermissions.add(permission);
            } else {
                mRequestPermissions.add(permission);
            }
        }
        // Nothing is left to ask for, so the callback runs synchronously on the caller's thread
        // with code OK, and the activity is never started.
        if (mRequestPermissions.size() == 0) {
            if (mCallback != null) {
                mCallback.onCompleted(RNCode.OK, "all granted", mGrantedPermissions);
            }
        } else {
            Intent intent = new Intent(context, PermissionRequestActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context, such as an application context,
            // start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String[] strings = new String[mRequestPermissions.size()];
            strings = mRequestPermissions.toArray(strings);
            // The type extra selects the branch in onCreate; v1 carries the still-needed
            // permissions as a string array.
            intent.putExtra("type", "v1");
            intent.putExtra("permissions", strings);
            context.startActivity(intent);
        }
    }

    /**
     * 申请具体Permission
     *
     * @param context    上下文
     * @param permission Permission名称
     * @param reason     提示理由
     * @param callback   回调接口
     */
    public static void launchActivity(Context context, String permission, String reason, ResultCallback callback) {
        // A null permission, or one that equals the empty string, returns silently without a
        // callback.
        if (context == null || permission == null || "".equalsIgnoreCase(permission)) return;
        clear();
        mCallback = callback;
        // When the permission is already held this answers at once with code OK. The callback is
        // used without a null check here, so it must be non-null.
        if (PermissionUtil.isPermissionGranted(context, permission)) {
            mGrantedPermissions.add(permission);
            mCallback.onCompleted(RNCode.OK, "granted", mGrantedPermissions);
        } else {
            Intent intent = new Intent(context, PermissionRequestActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // v2 carries a single permission plus the rationale text, which onCreate reads back
            // and passes to requestPermission.
            intent.putExtra("type", "v2");
            intent.putExtra("permission", permission);
            intent.putExtra("reason", reason);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing intent or type extra ends the activity without calling the callback, so the
        // caller gets no result.
        if (intent == null) {
            finish();
            return;
        }
        String type = intent.getStringExtra("type");
        if (TextUtils.isEmpty(type)) {
            finish();
            return;
        }
        // The type is matched case-insensitively; any other type also finishes without a callback.
        if ("v1".equalsIgnoreCase(type)) {
            String[] permissions = intent.getStringArrayExtra("permissions");
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        } else if ("v2".equalsIgnoreCase(type)) {
            String permission = intent.getStringExtra("permission");
            String reason = intent.getStringExtra("reason");
            requestPermission(permission, reason);
        } else {
            finish();
        }
    }

    private void requestPermission(String permission, String reason) {
        Logger.d("requestPermission: " + permission + "  => called");
        // The rationale dialog appears only when a reason was given and the system reports that a
        // rationale should be shown; in every other case the system prompt opens directly.
        if (TextUtils.isEmpty(reason) || !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            request(permission);
            return;
        }
        showRationaleUi(permission, reason);
    }

    private void request(String permission) {
        ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
    }

    /**
     * 带有理由的申请权限
     *
     * @param permission
     * @param reason
     */
    public void showRationaleUi(final String permission, String reason) {
        WarningDialog warningDialog = new WarningDialog(this);
        warningDialog.initOneBtnWarningDialog(reason, "确定");
        // Both listener methods lead to the same system request, so the dialog only delays it and
        // never skips it.
        warningDialog.setClickListener(new WarningDialog.WarningBtnOnClickListener() {
            @Override
            public void onLeftBtnClicked() {
                request(permission);
            }

            @Override
            public void onRightBtnClicked() {
                request(permission);
            }
        });
        warningDialog.setCancelledWhenClicked(true);
        warningDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Logger.d("OnRequestPermissionsResultCallback.onRequestPermissionsResult CALLED");

        // Results with any other request code are ignored, and the activity stays open.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // all granted. An empty result (the request was interrupted) grants nothing, so the
            // callback reports code 1.
            boolean allGranted = permissions != null && permissions.length > 0;
            if (permissions != null && permissions.length > 0) {
                for (int i = 0, length = permissions.length; i < length; i++) {
                    String status = "Not Granted";
                    // grantResults is indexed in step with permissions, so index i of each array
                    // describes the same permission.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // This guard covers the case where this activity runs without
                        // launchActivity having run in the same process, leaving the set null.
                        if (mGrantedPermissions == null) {
                            mGrantedPermissions = new HashSet<>();
                        }
                        mGrantedPermissions.add(permissions[i]);
                        status = "Granted";
                    } else {
                        allGranted = false;
                    }
                    Logger.d(permissions[i] + " => " + status);
                }
            }
            // Worked case: permissions A and B with results GRANTED and DENIED give allGranted
            // false, code 1, and a set holding A plus whatever launchActivity already found
            // granted.
            if (allGranted) {
                callback(RNCode.OK, "all granted");
            } else {
                callback(1, "not all granted");
            }
        }
    }

    /**
     * Passes the shared granted set to the callback, then finishes in every case, even when no
     * callback is registered.
     */
    private void callback(int code, String msg) {
        if (mCallback != null) {
            mCallback.onCompleted(code, msg, mGrantedPermissions);
        }
        finish();
    }

    /**
     * 请求系统权限返回结果
     * 通过回调方式
     */
    public interface ResultCallback {
        /**
         * 请求完成时回调
         *
         * @param code
         * @param msg
         * @param grantedPermissions 说有已经获取的权限名称
         */
        void onCompleted(int code, String msg, HashSet<String> grantedPermissions);
    }
}
