package com.rn.sdk.entity.request;

import android.content.Context;

import com.rn.sdk.RequestUrl;
import com.rn.sdk.util.RequestParamsMap;

public class CheckPhoneRequestData extends RequestData {

    /**
     * Public and read only when the params are built, so a value set after construction is what
     * gets sent.
     */
    public String phone;

    public CheckPhoneRequestData(Context ctx, String phone) {
        super(ctx);
        this.phone = phone;
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        // Adds the phone entry on top of the shared fields and posts it to the check-phone URL.
        RequestParamsMap params = super.buildRequestParams();
        params.put("phone", phone);
        return params;
    }

    @Override
    public String getRequestUrl() {
        return RequestUrl.CHECK_PHONE_URL(mCtx);
    }
}
