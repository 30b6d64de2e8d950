/*
 * Keeps the whole data object as a JSON string for callers that parse it themselves.
 */
package com.rn.sdk.entity.response;

import org.json.JSONObject;

public class GeneralResponseData extends ResponseData {

    /**
     * Null when the response failed or was built from a code and message, because parseData then
     * never runs.
     */
    public volatile String dataJsonStr;

    public GeneralResponseData(String rawResponse) {
        super(rawResponse);
    }

    public GeneralResponseData(int code, String msg) {
        super(code, msg);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        if (null == jsonData) {
            dataJsonStr = "";
            return;
        }

        dataJsonStr = jsonData.toString();
    }

    public String getDataJsonStr() {
        return dataJsonStr;
    }
}
