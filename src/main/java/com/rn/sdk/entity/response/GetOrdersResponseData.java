/*
 * Reads the order list and the total lazily from the stored data object rather than in parseData.
 */
package com.rn.sdk.entity.response;

import org.json.JSONObject;

public class GetOrdersResponseData extends ResponseData {

    public GetOrdersResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        // do nothing
    }

    public String getTotalAmount() {
        if (null != mDataJSON) {
            // Returns "0" when the data has no sum, but an empty string when there was no data
            // object at all.
            return mDataJSON.optString("sum", "0");
        }

        return "";
    }

    public String getOrdersInJsonArrayString() {
        if (null != mDataJSON) {
            return mDataJSON.optString("order", "");
        }

        return "";
    }
}
