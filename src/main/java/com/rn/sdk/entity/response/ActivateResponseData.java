/*
 * A response whose parseData reads nothing, so only the base code, message, time and sign are
 * available.
 */
package com.rn.sdk.entity.response;

import org.json.JSONObject;

public class ActivateResponseData extends ResponseData {

    public ActivateResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        return;
    }

}
