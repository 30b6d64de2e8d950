/*
 * Keeps the open id returned in the data object. It is empty when the key is missing and null on
 * failure.
 */
package com.rn.sdk.entity.response;

import org.json.JSONObject;

public class TpBoundResponseData extends ResponseData {

    private String openId;

    public TpBoundResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        openId = jsonData.optString("openid", "");
    }

    public String getOpenId() {
        return openId;
    }
}
