/*
 * Holds the order fields returned in the data object: order number, channel, pay code, pay data
 * and url. Each is empty when its key is missing.
 */
package com.rn.sdk.entity.response;

import com.rn.sdk.util.Logger;

import org.json.JSONObject;

public class PlaceOrderResponseData extends ResponseData {

    /**
     * All five stay null when the response failed or had no data object, because parseData is then
     * skipped.
     */
    private String cno;
    private String channel;
    private String paycode;
    private String paydata;
    private String url;

    public PlaceOrderResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        if (null == jsonData) {
            return;
        }

        cno = jsonData.optString("cno", "");
        channel = jsonData.optString("channel", "");
        paycode = jsonData.optString("paycode", "");
        paydata = jsonData.optString("paydata", "");
        Logger.d("paydata => " + paydata);
        url = jsonData.optString("url", "");
    }

    public String getCno() {
        return cno;
    }

    public String getChannel() {
        return channel;
    }

    public String getPaycode() {
        return paycode;
    }

    public String getPaydata() {
        return paydata;
    }

    public String getUrl() {
        return url;
    }
}
