/*
 * An open login whose type is "12", the same key that responses read wxOpenId from.
 */
package com.rn.sdk.entity.request;

import android.content.Context;

public class WxLoginRequestData extends OpenLoginRequestData {
    public WxLoginRequestData(Context ctx, String openId) {
        super(ctx, openId, "12");
    }
}
