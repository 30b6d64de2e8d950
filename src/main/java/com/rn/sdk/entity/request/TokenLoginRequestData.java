/*
 * Builds a login request that carries a token plus the fixed type value "token" and is posted to
 * the login URL.
 */
package com.rn.sdk.entity.request;

import android.content.Context;

import com.rn.sdk.RequestUrl;
import com.rn.sdk.util.RequestParamsMap;

public class TokenLoginRequestData extends RequestData {

    private String token;

    public TokenLoginRequestData(Context ctx, String token) {
        super(ctx);
        this.token = token;
    }

    @Override
    protected RequestParamsMap buildRequestParams() {
        RequestParamsMap paramsMap = super.buildRequestParams();
        paramsMap.put("token", token);
        // This is always "token" regardless of input, so callers cannot change the type.
        paramsMap.put("type", "token");
        return paramsMap;
    }

    @Override
    public String getRequestUrl() {
        return RequestUrl.LOGIN_URL(mCtx);
    }
}
