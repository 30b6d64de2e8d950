/*
 * Reads a user's phone, linked third-party ids and verification flag, and derives the guest and
 * verified checks from them.
 */
package com.rn.sdk.entity.response;

import android.text.TextUtils;

import org.json.JSONObject;

public class QueryUserStatusResponseData extends ResponseData {
    public String phone;
    public String openrope;
    public String verify; //0 - not verified, 1 - verified

    public String qqOpenId;
    public String wxOpenId;

    public QueryUserStatusResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        if (null == jsonData) {
            return;
        }

        phone = jsonData.optString("phone", "");
        openrope = jsonData.optString("openrope", "");
        // An empty JSON object or array means no links, so both become an empty string and count
        // as no third-party binding.
        if ("{}".equalsIgnoreCase(openrope) || "[]".equalsIgnoreCase(openrope)) {
            openrope = "";
        }
        if (!TextUtils.isEmpty(openrope)) {
            try {
                JSONObject jsonROpe = new JSONObject(openrope);
                qqOpenId = jsonROpe.optString("13", "");
                // Keys "13" and "12" give the two open ids. On bad JSON both stay null while
                // openrope stays non-empty.
                wxOpenId = jsonROpe.optString("12", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        verify = jsonData.optString("verify", "0");
    }

    public boolean isVerified() {
        return "1".equals(verify);
    }

    public boolean isGuest() {
        return TextUtils.isEmpty(phone);
    }

    /**
     * A pure guest has neither a phone nor any linked third-party ids.
     */
    public boolean isPureGuest() {
        return TextUtils.isEmpty(phone) && TextUtils.isEmpty(openrope);
    }
}
