/*
 * Builds the SMS-sending request. The phone number, a type code chosen from the constants below
 * and the logged-in user's token are added to the base request parameters, and the request goes to
 * the SMS URL.
 */
package com.rn.sdk.entity.request;

import android.content.Context;

import com.rn.sdk.RequestUrl;
import com.rn.sdk.util.CurrentLoginUserUtil;
import com.rn.sdk.util.RequestParamsMap;

public class SendMsgRequestData extends RequestData {

    private String phone;

    private String type;

    private String token;

    public static final String TYPE_PHONE_REG = "1";
    public static final String TYPE_PHONE_BOUND = "2";
    public static final String TYPE_CHANGE_PWD = "3";
    public static final String TYPE_PHONE_LOGIN = "4";
    public static final String TYPE_SETTING_PWD = "5";
    public static final String TYPE_CHANGE_OLD_PHONE = "6"; //换新手机第一步
    public static final String TYPE_CHANGE_NEW_PHONE = "7"; //换新手机第二步
    public static final String TYPE_SETTING_INFO = "8";

    /**
     * Defaults to the registration type and reads no token, so token is left null on this path.
     */
    public SendMsgRequestData(Context ctx, String phone) {
        super(ctx);
        this.phone = phone;
        this.type = TYPE_PHONE_REG;
    }

    public SendMsgRequestData(Context ctx, String phone, String type) {
        super(ctx);
        this.phone = phone;
        this.type = type;
        // The token is captured once here, not when the parameters are built.
        token = CurrentLoginUserUtil.getUser(ctx).getToken();
    }

    @Override
    protected RequestParamsMap buildRequestParams() {
        RequestParamsMap paramsMap = super.buildRequestParams();

        paramsMap.put("phone", phone);
        paramsMap.put("type", type);
        paramsMap.put("token", token);

        return paramsMap;
    }

    @Override
    public String getRequestUrl() {
        return RequestUrl.SEND_SMS_URL(mCtx);
    }
}
