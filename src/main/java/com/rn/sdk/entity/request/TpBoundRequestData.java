/*
 * Sends a third-party open id and open type to the open-bind URL. It adds the logged-in user's
 * token and the fixed type "open" to the base parameters.
 */
package com.rn.sdk.entity.request;

import android.content.Context;

import com.rn.sdk.RequestUrl;
import com.rn.sdk.util.CurrentLoginUserUtil;
import com.rn.sdk.util.RequestParamsMap;

public class TpBoundRequestData extends RequestData {

    private String openId;
    private String openType;
    private String token;

    public TpBoundRequestData(Context ctx, String openId, String openType) {
        super(ctx);
        this.openId = openId;
        this.openType = openType;
        // The token is read from the stored current user once, when the object is created.
        token = CurrentLoginUserUtil.getUser(ctx).getToken();
    }

    @Override
    protected RequestParamsMap buildRequestParams() {
        RequestParamsMap paramsMap = super.buildRequestParams();

        paramsMap.put("openid", openId);
        paramsMap.put("opentype", openType);
        paramsMap.put("token", token);
        paramsMap.put("type", "open");

        return paramsMap;
    }

    @Override
    public String getRequestUrl() {
        return RequestUrl.OPEN_BIND_URL(mCtx);
    }
}
