/*
 * Base for all server responses. The constructor parses the common envelope, and only on the
 * success code with a data object does it read time and sign and hand the data to the subclass's
 * parseData. getError then turns a failed code, or a sign that does not check out, into an Error.
 */
package com.rn.sdk.entity.response;

import android.text.TextUtils;

import com.rn.sdk.Constants;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.MessageDigestUtil;
import com.rn.sdk.util.RequestParamsMap;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public abstract class ResponseData {

    public int code;
    public String msg;
    public String time;
    public String sign;
    public String rawResponse;

    public JSONObject mDataJSON;

    public ResponseData(int errorCode, String errorMsg) {
        this.code = errorCode;
        this.msg = errorMsg;
    }

    /**
     * parseData runs inside this constructor, before subclass field initializers, so a subclass
     * field given an initializer would overwrite what parseData set.
     */
    public ResponseData(String rawResponse) {
        this.rawResponse = rawResponse;
        parseRawResponse(rawResponse);
    }

    protected abstract void parseData(JSONObject jsonData);

    private void parseRawResponse(String rawResponse) {
        try {
            JSONObject json = new JSONObject(rawResponse);
            // A missing code counts as a parse error rather than success.
            code = json.optInt("code", Constants.RESPONSE_PARSE_ERROR);
            msg = json.optString("msg", "unknown error");
            if (Constants.RESPONSE_CONTENT_SUCCESS == code) {
                mDataJSON = json.optJSONObject("data");
                //parse base properties first
                if (mDataJSON != null) {
                    time = mDataJSON.optString("time", "");
                    sign = mDataJSON.optString("sign", "");

                    //parse sub-class
                    parseData(mDataJSON);
                }
            }
        } catch (Exception e) {
            // Any failure, including one thrown by a subclass's parseData, replaces the code with
            // the parse error code and the message with the exception text.
            e.printStackTrace();
            code = Constants.RESPONSE_PARSE_ERROR;
            msg = e.getLocalizedMessage();
        }
    }

    public com.rn.sdk.entity.Error getError() {
        com.rn.sdk.entity.Error error = null;
        if (Constants.RESPONSE_CONTENT_SUCCESS != code) {
            //网络请求新返回的code  0 表示没有错误
            error = new com.rn.sdk.entity.Error(code, msg);
        } else if (!verifySign()) {
            // A success code with a missing or empty sign also lands here, because verifySign then
            // returns false.
            error = new com.rn.sdk.entity.Error(Constants.RESPONSE_VERIFY_SIGN_FAIL, "failed to verify the sign");
        }

        return error;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public String getTime() {
        return time;
    }

    public boolean verifySign() {
        boolean verified = false;
        // Every data value except sign is concatenated in the map's iteration order and a secret
        // is appended. The MD5 hex digest of the result must match sign, ignoring case.
        if (!TextUtils.isEmpty(sign)) {
            Iterator<String> keys = mDataJSON.keys();
            RequestParamsMap paramsMap = new RequestParamsMap();

            while (keys.hasNext()) {
                String key = keys.next();
                paramsMap.put(key, mDataJSON.optString(key, ""));
            }
            paramsMap.remove("sign");

            StringBuilder raw = new StringBuilder();

            //mimic what server-side is doing
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                raw.append(entry.getValue());
            }
            String secretKey = "SIGN_SECRET_PLACEHOLDER"; //this should match with server side
            raw.append(secretKey);

            String encrypted = MessageDigestUtil.MD5_DIGEST_HEX(raw.toString());
            if (sign.equalsIgnoreCase(encrypted)) {
                verified = true;
            }
        }
        if (!verified) {
            Logger.e("failed to verify the sign");
        }
        return verified;
    }
}
