/*
 * Reports a payment receipt to the notify-order URL and keeps a PayOrder for the same receipt, cno
 * and channel, which callers read back through getPayOrder. Each constructor fills all four
 * fields, one from raw values and one from an existing PayOrder.
 */
package com.rn.sdk.entity.request;

import android.content.Context;

import com.rn.sdk.RequestUrl;
import com.rn.sdk.entity.PayOrder;
import com.rn.sdk.util.RequestParamsMap;

public class NotifyOrderRequestData extends RequestData {

    private String receiptdata;
    private String cno;
    private String channel;
    private PayOrder payOrder;

    public NotifyOrderRequestData(Context ctx, String receiptdata, String cno, String channel) {
        super(ctx);
        this.receiptdata = receiptdata;
        this.cno = cno;
        this.channel = channel;
        this.payOrder = new PayOrder(receiptdata, cno, channel);
    }

    @Override
    public String getRequestUrl() {
        return RequestUrl.NOTIFY_ORDER_URL(mCtx);
    }

    @Override
    public String getRequestParams() {
        // Channel goes out twice: inside the encoded data block and as a plain field after it,
        // giving data=...&channel=x for channel x.
        String params = super.getRequestParams() + "&channel=" + channel;
        return params;
    }

    @Override
    protected RequestParamsMap buildRequestParams() {
        RequestParamsMap params = super.buildRequestParams();
        params.put("receiptdata", receiptdata);
        params.put("cno", cno);
        params.put("channel", channel);

        return params;
    }

    public PayOrder getPayOrder() {
        return payOrder;
    }

    public NotifyOrderRequestData(Context ctx, PayOrder order) {
        super(ctx);
        this.receiptdata = order.getReceiptdata();
        this.cno = order.getCno();
        this.channel = order.getChannel();
        // Keeps the given order object itself rather than building a new one.
        this.payOrder = order;
    }
}
