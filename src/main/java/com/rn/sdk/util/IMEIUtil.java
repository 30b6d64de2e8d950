/*
 * Returns the telephony device id when the phone-state permission check passes and the service
 * exists, otherwise "".
 */
package com.rn.sdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class IMEIUtil {
    public static String getIMEI(Context context) {
        boolean permissionReadPhoneStateGranted = PermissionUtil.isReadPhoneStateGranted(context);
        if (permissionReadPhoneStateGranted) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                try {
                    // Any exception from getDeviceId is swallowed and "" returned, while a null
                    // from the call itself is returned as is.
                    return telephonyManager.getDeviceId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return "";
    }
}
