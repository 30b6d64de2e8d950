/*
 * Checks phone numbers and passwords against whole-string patterns; null fails both.
 */
package com.rn.sdk.util;

import java.util.regex.Pattern;

public class RegExpUtil {

    // 11位大陆手机号码
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    // 6-20位字母或数字
    private static final Pattern PWD = Pattern.compile("^[A-Za-z0-9]{6,20}$");

    /**
     * "13600136000" passes: 1, then 3, then nine digits; "12600136000" fails on its second digit.
     */
    public static boolean matchPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean matchPwd(String pwd) {
        return pwd != null && PWD.matcher(pwd).matches();
    }
}
