/*
 * Open login that uses the stored guest id as openid, with opentype fixed to "1".
 */
package com.rn.sdk.entity.request;

import android.content.Context;

import com.rn.sdk.util.GuestIdUtil;

public class GuestLoginRequestData extends OpenLoginRequestData {

    public GuestLoginRequestData(Context context) {
        super(context, GuestIdUtil.getGuestId(context), "1");
    }
}
