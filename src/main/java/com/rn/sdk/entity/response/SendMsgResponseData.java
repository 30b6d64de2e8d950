/*
 * A response with nothing of its own to parse; only the base envelope fields are set.
 */
package com.rn.sdk.entity.response;

import org.json.JSONObject;

public class SendMsgResponseData extends ResponseData {

    public SendMsgResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        return;
    }
}
