/*
 * Builds the request that submits a verification code, together with the current user's token, to
 * the phone-change verify URL.
 */
package com.rn.sdk.entity.request;

import android.content.Context;

import com.rn.sdk.RequestUrl;
import com.rn.sdk.util.CurrentLoginUserUtil;
import com.rn.sdk.util.RequestParamsMap;

public class VerifyPhoneChangeRequestData extends RequestData {

    private String code;
    private String token;

    public VerifyPhoneChangeRequestData(Context ctx, String code) {
        super(ctx);
        this.code = code;
        token = CurrentLoginUserUtil.getUser(ctx).getToken();
    }

    @Override
    protected RequestParamsMap buildRequestParams() {
        RequestParamsMap paramsMap = super.buildRequestParams();

        // The code goes under the key "verify", not "code". The token was captured from the stored
        // user in the constructor.
        paramsMap.put("verify", code);
        paramsMap.put("token", token);

        return paramsMap;
    }

    @Override
    public String getRequestUrl() {
        return RequestUrl.CHANGE_PHONE_VERIFY_URL(mCtx);
    }
}
