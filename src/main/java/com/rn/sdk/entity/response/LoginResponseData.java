/*
 * Parses a login result into token, user id, phone, sign, linked third-party ids, flags and age,
 * and exposes yes/no checks built from those strings. Flags arrive as strings and count as true
 * only when they equal "1".
 */
package com.rn.sdk.entity.response;

import android.text.TextUtils;

import org.json.JSONObject;

public class LoginResponseData extends ResponseData {

    public String token;
    public String uid;
    public String phone;
    public String vsign;

    public String openrope;
    public String qqOpenId;
    public String wxOpenId;

    public String isnew;
    public String isverify;
    public String haspwd;

    public int age;
    public String controlState;

    public LoginResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        if (null == jsonData) {
            return;
        }

        token = jsonData.optString("token", "");
        // The user id comes from the key "rid".
        uid = jsonData.optString("rid", "");
        openrope = jsonData.optString("openrope", "");

        // An empty JSON object or array counts as no linked accounts, which matters for
        // isPureGuest.
        if ("{}".equalsIgnoreCase(openrope) || "[]".equalsIgnoreCase(openrope)) {
            openrope = "";
        }

        if (!TextUtils.isEmpty(openrope)) {
            try {
                JSONObject jsonROpe = new JSONObject(openrope);
                // The linked ids live under keys "13" and "12". If openrope is not valid JSON,
                // both stay null while openrope remains non-empty.
                qqOpenId = jsonROpe.optString("13", "");
                wxOpenId = jsonROpe.optString("12", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        vsign = jsonData.optString("vsign", "");

        isnew = jsonData.optString("isnew", "");
        phone = jsonData.optString("phone", "");
        age = jsonData.optInt("age", 0);
        haspwd = jsonData.optString("haspwd", "0");
        isverify = jsonData.optString("isverify", "0");
        // The control switch comes from "verifyswitch" and defaults to off.
        controlState = jsonData.optString("verifyswitch", "0");
    }

    public String getLoginToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getPhone() {
        return phone;
    }

    public int getAge() {
        return age;
    }


    public String getQqOpenId() {
        return qqOpenId;
    }

    public String getWxOpenId() {
        return wxOpenId;
    }

    /**
     * Prefers the phone. For example, with phone empty and uid "1001" it returns "1001".
     */
    public String getUsername() {
        return TextUtils.isEmpty(phone) ? uid : phone;
    }

    public String getSign() {
        return vsign;
    }

    public boolean hasPassword() {
        return haspwd();
    }

    public boolean isVerified() {
        return isverify();
    }

    public boolean haspwd() {
        return "1".equals(haspwd);
    }

    public boolean isverify() {
        return "1".equals(isverify);
    }

    public boolean isNewUser() {
        return "1".equals(isnew);
    }

    public boolean isGuest() {
        return TextUtils.isEmpty(phone);
    }

    /**
     * A guest without a phone may still have linked accounts; only a guest with neither is a pure
     * guest.
     */
    public boolean isPureGuest() {
        return TextUtils.isEmpty(phone) && TextUtils.isEmpty(openrope);
    }

    public boolean isControlOn() {
        return "1".equals(controlState);
    }
}
