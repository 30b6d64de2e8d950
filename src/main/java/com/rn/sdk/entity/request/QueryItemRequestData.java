/*
 * Asks the query-item URL about a list of product ids, joined into one comma-separated productids
 * entry.
 */
package com.rn.sdk.entity.request;

import android.content.Context;

import com.rn.sdk.RequestUrl;
import com.rn.sdk.util.RequestParamsMap;

import java.util.List;

public class QueryItemRequestData extends RequestData {

    private List<String> productdIds;

    public QueryItemRequestData(Context ctx, List<String> productdIds) {
        super(ctx);
        this.productdIds = productdIds;
    }

    @Override
    protected RequestParamsMap buildRequestParams() {
        RequestParamsMap params = super.buildRequestParams();
        params.put("productids", getReuqestProductIds());

        return params;
    }

    @Override
    public String getRequestUrl() {
        return RequestUrl.QUERY_ITEM_URL(mCtx);
    }

    /**
     * For ["a", "b"] the loop builds "a,b," and the last comma is cut, giving "a,b"; a null or
     * empty list gives an empty string.
     */
    private String getReuqestProductIds() {
        String productIds = "";

        if (productdIds != null && productdIds.size() > 0) {
            StringBuilder ids = new StringBuilder();
            for (String id : productdIds) {
                ids.append(id);
                ids.append(",");
            }

            // The list has at least one id here, so the builder ends in a comma that can be
            // dropped.
            ids.deleteCharAt(ids.length() - 1);
            productIds = ids.toString();
        }

        return productIds;
    }
}
