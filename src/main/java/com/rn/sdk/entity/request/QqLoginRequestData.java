package com.rn.sdk.entity.request;

import android.content.Context;

public class QqLoginRequestData extends OpenLoginRequestData {

    public QqLoginRequestData(Context context, String openid) {
        // Every instance passes the same fixed code string to the superclass, alongside context
        // and openid.
        super(context, openid, "13");
    }
}
