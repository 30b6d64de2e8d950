/*
 * Reports debug mode as on only when a file at <storage root>/<Constants.RN_ES_BASE_PATH>/<package
 * name>/rn_log_debug holds the text rn_log_debug, as read by ESFileUtil.readContent.
 */
package com.rn.sdk.ad.helper;

import android.content.Context;
import android.os.Environment;

import com.rn.sdk.Constants;
import com.rn.sdk.util.ESFileUtil;
import com.rn.sdk.util.PermissionUtil;

import java.io.File;

public class DebugHelper {
    /**
     * Serves as both the flag file name and the content that switches debug on.
     */
    private final static String CONTENT = "rn_log_debug";

    public static boolean isDebugOn(Context context) {
        // Calling equals on the constant means a null read result gives false.
        return CONTENT.equals( readDebugFlagFromESFile(context) );
    }

    private static String readDebugFlagFromESFile(Context context) {
        String debugFlgPath = getDebugFlagFilePathInES(context);
        return ESFileUtil.readContent(context, debugFlgPath);
    }

    private static String getDebugFlagFilePathInES(Context context) {
        String path = "";
        // Without external storage permission the path stays empty, and that empty path is what
        // gets read.
        if (PermissionUtil.isExternalStorageGranted(context)) {
            StringBuilder sb = new StringBuilder(
                    Environment.getExternalStorageDirectory().getAbsolutePath() );
            sb.append(File.separator)
                    .append(Constants.RN_ES_BASE_PATH).append(File.separator)
                    .append(context.getPackageName()).append(File.separator)
                    .append(CONTENT);
            path = sb.toString();
        }
        return path;
    }

}
