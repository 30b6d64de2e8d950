/*
 * Registers a new account by phone, password and verify code at the register-phone URL; unlike
 * most phone requests here it sends no token.
 */
package com.rn.sdk.entity.request;

import android.content.Context;

import com.rn.sdk.RequestUrl;
import com.rn.sdk.util.RequestParamsMap;

public class PhoneRegisterRequestData extends RequestData {

    public String phone;
    public String password;
    public String code;

    public PhoneRegisterRequestData(Context ctx, String phone, String password, String code) {
        super(ctx);
        this.phone = phone;
        this.password = password;
        this.code = code;
    }

    @Override
    public RequestParamsMap buildRequestParams() {
        RequestParamsMap params = super.buildRequestParams();
        params.put("phone", phone);
        // The password key makes RequestData encrypt this value before the sign is computed.
        params.put("password", password);
        params.put("verify", code);
        return params;
    }

    @Override
    public String getRequestUrl() {
        return RequestUrl.REGISTER_PHONE_URL(mCtx);
    }
}
