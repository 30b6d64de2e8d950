/*
 * Handles a successful login. It builds a User from the response, shows a toast matching the
 * account type, and stores the user through two storage helpers on the calling thread. It then
 * reports registration and login to AdAPI on a new background thread. That reporting is skipped
 * when getContainsLog returns "0", which is also what it returns when the manifest value is
 * absent.
 */
package com.rn.sdk.util;

import android.content.Context;

import com.rn.sdk.ad.AdAPI;
import com.rn.sdk.entity.User;
import com.rn.sdk.entity.response.LoginResponseData;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSuccessInfoUtil {

    public static void work(final Context context, final LoginResponseData loginResponseData) {
        Logger.d("LoginSuccessInfoUtil work() called");
        final User user = new User(loginResponseData);
        final String type = user.getType();
        if ("guest".equals(type)) {
            Logger.d("current user is guest");
            ToastUtil.showGuestLoginSuccess(context, user);
        } else if ("phone".equals(type)) {
            Logger.d("current user is phone");
            ToastUtil.showPhoneLoginSuccess(context, user.getName());
        }
        CurrentLoginUserUtil.saveUser(context, user);
        UserInfoUtil.saveUser(context, user);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if ("0".equals(MetadataUtil.getContainsLog(context))) {
                    return;
                }
                trackLogin(context, type, loginResponseData);
            }
        }).start();

    }

    private static void trackLogin(Context context, String type, LoginResponseData loginResponseData) {
        // A registration event is sent before the login event only for new users; for types other
        // than guest and phone, register_method is left unset.
        if (loginResponseData.isNewUser()) {
            JSONObject adParams = new JSONObject();
            try {
                if ("guest".equals(type)) {
                    adParams.put("register_method", "guest");
                } else if ("phone".equals(type)) {
                    adParams.put("register_method", "mobile");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AdAPI.trackRegister(context, adParams);
        }
        JSONObject adParams = new JSONObject();
        try {
            adParams.put("user_id", loginResponseData.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdAPI.trackLogin(context, adParams);
    }
}
