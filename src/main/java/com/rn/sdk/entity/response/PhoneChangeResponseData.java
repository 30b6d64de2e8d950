/*
 * Keeps the phone from the data object. It is empty if the key is missing and null if parsing
 * never reached the data.
 */
package com.rn.sdk.entity.response;

import org.json.JSONObject;

public class PhoneChangeResponseData extends ResponseData {

    private String phone;

    public PhoneChangeResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        phone = jsonData.optString("phone", "");
    }

    public String getPhone() {
        return phone;
    }
}
