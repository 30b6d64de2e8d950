/*
 * Creates a pay order: each field of the given RNPayData is copied at construction, and
 * buildRequestParams posts them with the game id and channel to the place-order URL. The channel
 * also follows the encoded data as a plain field.
 */
package com.rn.sdk.entity.request;

import android.content.Context;

import com.rn.sdk.RequestUrl;
import com.rn.sdk.entity.RNPayData;
import com.rn.sdk.util.MetadataUtil;
import com.rn.sdk.util.RequestParamsMap;

public class PlaceOrderRequestData extends RequestData {

    private String productid;
    private String uid;
    private String roleid;
    private String rolename;
    private String rolelevel;
    private String extradata;
    private String serverid;
    private String gamecno;
    private String channel;

    public PlaceOrderRequestData(Context ctx, RNPayData payData, String channel) {
        super(ctx);
        this.productid = payData.getProductid();
        this.uid = payData.getUid();
        this.roleid = payData.getRoleid();
        this.rolename = payData.getRolename();
        this.rolelevel = payData.getRolelevel();
        this.extradata = payData.getExtradata();
        this.serverid = payData.getServerid();
        this.gamecno = payData.getGamecno();
        this.channel = channel;
    }

    @Override
    public String getRequestParams() {
        // Gives a body of the form data=<encoded>&channel=x for channel x.
        String params = super.getRequestParams() + "&channel=" + channel;
        return params;
    }

    @Override
    public String getRequestUrl() {
        return RequestUrl.PLACE_ORDER_URL(mCtx);
    }

    @Override
    protected RequestParamsMap buildRequestParams() {
        RequestParamsMap params = super.buildRequestParams();
        params.put("productid", productid);
        params.put("uid", uid);
        // The game id comes from app metadata, not from the pay data, through the same call
        // RequestData already uses for gameid, so this put replaces that entry with the same
        // value.
        params.put("gameid", MetadataUtil.getGameId(mCtx));
        params.put("roleid", roleid);
        params.put("rolename", rolename);
        params.put("rolelevel", rolelevel);
        params.put("extradata", extradata);
        params.put("serverid", serverid);
        params.put("gamecno", gamecno);
        params.put("channel", channel);
        return params;
    }
}
