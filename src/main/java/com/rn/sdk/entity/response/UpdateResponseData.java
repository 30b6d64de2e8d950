/*
 * Keeps the url from the data object. It is empty if absent and null when the response failed.
 */
package com.rn.sdk.entity.response;

import org.json.JSONObject;

public class UpdateResponseData extends ResponseData {

    private String url;

    public UpdateResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        url = jsonData.optString("url", "");
    }

    public String getUrl() {
        return url;
    }
}
