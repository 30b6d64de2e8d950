/*
 * Produces a random UUID as 32 hex characters with the hyphens removed, or an empty string if
 * generation throws.
 */
package com.rn.sdk.util;

import android.text.TextUtils;

import java.util.UUID;

public class UUIDUtil {

    public static String generateUUID() {
        String result = "";

        try {
            UUID uuid = UUID.randomUUID();
            if (uuid != null) {
                String temp = uuid.toString();
                if (!TextUtils.isEmpty(temp)) {
                    result = temp.replace("-", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
