/*
 * A response that adds nothing to the base parsing; parseData leaves the data object unread.
 */
package com.rn.sdk.entity.response;

import org.json.JSONObject;

public class NotifyOrderResponseData extends ResponseData {

    public NotifyOrderResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        // do nothing
    }
}
