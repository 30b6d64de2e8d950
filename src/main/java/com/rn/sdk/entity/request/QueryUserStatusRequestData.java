/*
 * Fetches user info from the user-info URL using the current login token captured at construction.
 */
package com.rn.sdk.entity.request;

import android.content.Context;

import com.rn.sdk.RequestUrl;
import com.rn.sdk.util.CurrentLoginUserUtil;
import com.rn.sdk.util.RequestParamsMap;

public class QueryUserStatusRequestData extends RequestData {

    private String token;

    public QueryUserStatusRequestData(Context ctx) {
        super(ctx);
        this.token = CurrentLoginUserUtil.getUser(ctx).getToken();
    }

    @Override
    protected RequestParamsMap buildRequestParams() {
        RequestParamsMap params = super.buildRequestParams();
        // The token is the only entry beyond the shared device and app fields.
        params.put("token", token);
        return params;
    }

    @Override
    public String getRequestUrl() {
        return RequestUrl.GET_USER_INFO_URL(mCtx);
    }
}
