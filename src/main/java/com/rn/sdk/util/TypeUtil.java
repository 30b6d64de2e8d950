package com.rn.sdk.util;

public class TypeUtil {

    public static int str2int(String uid) {
        float temp = Float.parseFloat(uid);
        return (int) temp;
    }
}
