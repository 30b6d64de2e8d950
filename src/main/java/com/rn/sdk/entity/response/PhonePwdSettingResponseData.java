/*
 * A response carrying only the base code, message, time and sign; its data is not read.
 */
package com.rn.sdk.entity.response;

import org.json.JSONObject;

public class PhonePwdSettingResponseData extends ResponseData {

    public PhonePwdSettingResponseData(String rawResponse) {
        super(rawResponse);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        return;
    }

}
