/*
 * Asks the get-orders URL for the pay orders of one role on one server, sending uid, roleid and
 * serverid with the shared fields.
 */
package com.rn.sdk.entity.request;

import android.content.Context;

import com.rn.sdk.RequestUrl;
import com.rn.sdk.util.RequestParamsMap;

public class GetPayOrdersRequestData extends RequestData {

    private String uid;
    private String roleid;
    private String serverid;

    public GetPayOrdersRequestData(Context ctx, String uid, String roleid, String serverid) {
        super(ctx);
        this.uid = uid;
        this.roleid = roleid;
        this.serverid = serverid;
    }

    @Override
    protected RequestParamsMap buildRequestParams() {
        RequestParamsMap params = super.buildRequestParams();
        // The uid is sent under the key rid, not uid.
        params.put("rid", uid);
        params.put("roleid", roleid);
        params.put("serverid", serverid);

        return params;
    }

    @Override
    public String getRequestUrl() {
        return RequestUrl.GET_ORDERS_URL(mCtx);
    }
}
