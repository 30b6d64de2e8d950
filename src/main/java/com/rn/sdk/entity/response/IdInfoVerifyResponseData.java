/*
 * A response with no fields of its own; success and sign are judged by the base class alone.
 */
package com.rn.sdk.entity.response;

import org.json.JSONObject;

public class IdInfoVerifyResponseData extends ResponseData {

    public IdInfoVerifyResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        return;
    }
}
