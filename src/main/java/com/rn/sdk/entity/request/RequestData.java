/*
 * Base for every request in this package: a subclass supplies the URL and extends
 * buildRequestParams, and getRequestParams turns the map into the body. The map starts with
 * device, app and game fields, gets the subclass entries, has any password entry encrypted, is
 * signed with an MD5 over its values plus a salt, and is sent as data=<URL-encoded Base64 of the
 * JSON>. Each call rebuilds the map, so time and sign are fresh on each call.
 */
package com.rn.sdk.entity.request;

import android.content.Context;
import android.util.Base64;

import com.rn.sdk.util.DeviceInfoUtil;
import com.rn.sdk.util.IMEIUtil;
import com.rn.sdk.util.LocalDataProtection;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.MessageDigestUtil;
import com.rn.sdk.util.MetadataUtil;
import com.rn.sdk.util.RequestParamsMap;

import java.net.URLEncoder;
import java.util.Set;

import org.json.JSONObject;

public abstract class RequestData {

    /**
     * Context used for package name, metadata and device lookups; subclasses also pass it to
     * RequestUrl.
     */
    public Context mCtx;

    public RequestData(Context ctx) {
        this.mCtx = ctx;
    }

    protected String getIMEI() {
        String imei = IMEIUtil.getIMEI(mCtx);
        return imei;
    }

    protected String getDeviceId() {
        return DeviceInfoUtil.getDeviceId(mCtx);
    }

    protected String getPackageName() {
        return mCtx.getPackageName();
    }

    protected String getMac() {
        return DeviceInfoUtil.getMac();
    }

    protected String getGameId() {
        return MetadataUtil.getGameId(mCtx);
    }

    protected String getPlatform() {
        return MetadataUtil.getPlatform(mCtx);
    }

    protected String getAdId() {
        return MetadataUtil.getAdId(mCtx);
    }

    protected String getOs() {
        return "android";
    }

    protected String getOsVersion() {
        return DeviceInfoUtil.getOsVersion();
    }

    protected String getAppVersion() {
        return DeviceInfoUtil.getAppVersionCode(mCtx);
    }

    protected String getSDKVersion() {
        return "v5.0.2";
    }

    protected String getBrand() {
        return DeviceInfoUtil.getBrand();
    }

    protected String getLang() {
        return DeviceInfoUtil.getLang();
    }

    protected String getTimestamp() {
        // Unix time in whole seconds, e.g. 1234567 ms gives "1234".
        return System.currentTimeMillis() / 1000 + "";
    }

    public abstract String getRequestUrl();

    public String getRequestMethod() {
        return "POST";
    }

    public String getRequestParams() {
        String params = "";

        try {
            // The JSON is built from the signed map, so sign is one of its fields.
            JSONObject jsonData = new JSONObject(generateRequestParamsMap());
            Logger.d("request raw json data => " + jsonData.toString());

            // NO_WRAP keeps the Base64 on one line; the URL encoding after it escapes characters
            // such as +, / and =.
            byte[] encodedData = Base64.encode(jsonData.toString().getBytes("utf-8"), Base64.NO_WRAP);
            params = URLEncoder.encode(new String(encodedData, "utf-8"), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure above leaves params empty, so the body becomes just data= with no payload.
        params = "data=" + params;
        return params;
    }

    private RequestParamsMap generateRequestParamsMap() {
        RequestParamsMap params = buildRequestParams();

        //Encrypt password and concatenate all values for signature calculation.
        String orderedParams = "";
        Set<String> keys = params.keySet();
        for (String key: keys) {
            String value = params.get(key);

            if("password".equals(key)) {
                // The encrypted text replaces the plain password both in the sent map and in the
                // sign input.
                value = new LocalDataProtection().encrypt_base64(value);
                params.put(key, value);
            }

            // Values are joined with no separator, in the map's key iteration order, so the sign
            // depends on that order as well as on each value.
            orderedParams += value;
        }

        orderedParams += "YOUR_SIGN_SALT";

        String sign = MessageDigestUtil.MD5_DIGEST_HEX(orderedParams);
        // Added after the loop, so sign is not part of its own input.
        params.put("sign", sign);

        return params;
    }

    protected RequestParamsMap buildRequestParams() {
        RequestParamsMap params = new RequestParamsMap();
        params.put("deviceid", getDeviceId());
        params.put("imei", getIMEI());
        params.put("mac", getMac());
        params.put("gameid", getGameId());
        params.put("pkgname", getPackageName());
        params.put("platform", getPlatform());
        params.put("adid", getAdId());
        params.put("os", getOs());
        params.put("osversion", getOsVersion());
        params.put("appversion", getAppVersion());
        params.put("sdkversion", getSDKVersion());
        params.put("brand", getBrand());
        params.put("lang", getLang());
        params.put("time", getTimestamp());

        return params;
    }
}
