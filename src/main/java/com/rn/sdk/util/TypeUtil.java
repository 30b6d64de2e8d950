/*
 * Parses a decimal string and truncates toward zero, e.g. "12.9" gives 12.
 */
package com.rn.sdk.util;

public class TypeUtil {

    public static int str2int(String uid) {
        double temp = Double.parseDouble(uid);
        return (int) temp;
    }
}
