/*
 * Reads the order status from the data, defaulting to "1" when the key is absent. It stays null if
 * parseData never runs.
 */
package com.rn.sdk.entity.response;

import org.json.JSONObject;

public class QueryOrderResponseData extends ResponseData {

    private String status;

    public QueryOrderResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        status = jsonData.optString("status", "1");
    }

    public String getStatus() {
        return status;
    }
}
