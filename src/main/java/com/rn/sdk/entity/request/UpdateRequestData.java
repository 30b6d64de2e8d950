/*
 * Builds a request for the update URL and adds only a channel parameter to the base parameters.
 */
package com.rn.sdk.entity.request;

import android.content.Context;

import com.rn.sdk.RequestUrl;
import com.rn.sdk.util.MetadataUtil;
import com.rn.sdk.util.RequestParamsMap;

public class UpdateRequestData extends RequestData {

    public UpdateRequestData(Context ctx) {
        super(ctx);
    }

    @Override
    protected RequestParamsMap buildRequestParams() {
        RequestParamsMap paramsMap = super.buildRequestParams();

        // The channel value comes from the ad id lookup in MetadataUtil.
        paramsMap.put("channel", MetadataUtil.getAdId(mCtx));

        return paramsMap;
    }

    @Override
    public String getRequestUrl() {
        return RequestUrl.UPDATE_URL(mCtx);
    }
}
