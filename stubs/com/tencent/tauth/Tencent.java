// Stand-in for the QQ SDK (not served): acts as a QQ app whose player signs in at once. The openid
// is derived from the app id; the access token carries it before a ':' for the server stand-in.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

import org.json.JSONObject;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (appId == null || appId.isEmpty()) {
            listener.onError(new UiError(-6, "no QQ app id"));
            return -1;
        }
        try {
            String openid = UUID.nameUUIDFromBytes(("qq:" + appId).getBytes("UTF-8")).toString().replace("-", "").toUpperCase();
            JSONObject response = new JSONObject();
            response.put("ret", 0);
            response.put("openid", openid);
            response.put("access_token", openid + ":" + UUID.randomUUID().toString().replace("-", ""));
            listener.onComplete(response);
        } catch (Exception e) {
            listener.onError(new UiError(-1, e.getMessage()));
        }
        return 0;
    }

    public void logout(Context context) {
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
