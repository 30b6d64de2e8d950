/*
 * A response with no payload of its own; parseData ignores the data object entirely.
 */
package com.rn.sdk.entity.response;

import org.json.JSONObject;

public class EventResponseData extends ResponseData {
    public EventResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        // ignore
    }
}
