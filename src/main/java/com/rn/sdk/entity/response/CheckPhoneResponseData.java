/*
 * Decides whether a phone number is registered: the flag is true only when the data object holds a
 * non-empty phone.
 */
package com.rn.sdk.entity.response;

import android.text.TextUtils;

import com.rn.sdk.util.Logger;

import org.json.JSONObject;

public class CheckPhoneResponseData extends ResponseData {

    /**
     * Stays false when the response failed or had no data, because parseData then never runs.
     */
    public boolean isRegistered;

    public CheckPhoneResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        if (null == jsonData) {
            return;
        }

        String phone = jsonData.optString("phone", "");
        Logger.d("CheckPhoneResponseData, phone = " + phone);

        if (!TextUtils.isEmpty(phone)) {
            isRegistered  = true;
        }
        else {
            isRegistered = false;
        }
    }
}
