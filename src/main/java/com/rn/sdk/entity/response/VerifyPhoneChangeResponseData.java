/*
 * A response whose parseData reads nothing, leaving only the shared envelope fields.
 */
package com.rn.sdk.entity.response;

import org.json.JSONObject;

public class VerifyPhoneChangeResponseData extends ResponseData {

    public VerifyPhoneChangeResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        return;
    }
}
